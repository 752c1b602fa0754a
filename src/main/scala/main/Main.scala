/*
 * Opens a MySQL connection pool, builds F's table definition from its annotations, default values
 * and per-type TField instances, migrates it, then runs two filtered queries. Per-field data are
 * kept in vectors that line up by field position, which is how they are combined into Field
 * values.
 */
package main
import io.github.liewhite.common.{DefaultValue, RepeatableAnnotations, Snowflake}
import io.github.liewhite.sqlx.{DBConfig, Field, QuillMysqlContext, TField, Table}
import io.github.liewhite.sqlx.annotation.*
import java.time.ZonedDateTime
import scala.compiletime.summonInline

@main def main() =
  val r = Snowflake(123)
  import io.getquill._
  val config = DBConfig(host = "localhost", username = "sa", db="test", password = Some("123"))
  val prefix = "jdbc:mysql://"
  val defaultPort = 3306
  // Without a configured port this falls back to 3306, giving a URL of the form host:3306/db.
  val port = config.port match {
      case Some(p) => p
      case None => defaultPort
  }
  val datasource = new com.zaxxer.hikari.HikariDataSource()
  datasource.setJdbcUrl(s"${prefix}${config.host}:${port}/${config.db}")
  datasource.setUsername(config.username)
  config.password match
      case None => ()
      case Some(p) => datasource.setPassword(p)

  val ctx = new QuillMysqlContext(datasource)
  import ctx.{Index => _, _}

  // Labelling yields the type label and the field labels in declaration order, and every later
  // per-field vector relies on that order.
  val namemacro = summonInline[shapeless3.deriving.Labelling[F]]
  val pmacro = summonInline[RepeatableAnnotations[primaryKey, F]]
  val autoIncrMacro = summonInline[RepeatableAnnotations[autoIncr, F]]
  val idxmacro = summonInline[RepeatableAnnotations[Index, F]]
  val uniqueMacro = summonInline[RepeatableAnnotations[unique, F]]
  val lenMacro = summonInline[RepeatableAnnotations[Length, F]]
  val defaultValueMacro = summonInline[DefaultValue[F]]
  val defaults = defaultValueMacro.defaults

  // There must be one TField per field of F, in the same order, because cols picks each column
  // type by field index.
  val columnTypes =
      summonInline[TField[String]] ::
      summonInline[TField[BigInt]] ::
      summonInline[TField[ZonedDateTime]] ::
      summonInline[TField[Option[ZonedDateTime]]] :: Nil

  val tName = Table.toSnakeCase(namemacro.label)
  val fieldNames = namemacro.elemLabels.toVector.map(Table.toSnakeCase)
  // rename 和fieldName一一对应, field Name用来生成查询, rename用来生成列名
  val names = fieldNames

  // 主键
  val pkAnnons =pmacro.apply().map(item => !item.isEmpty)
  // unique
  val uniques = uniqueMacro.apply().map(item => !item.isEmpty)
  // length
  val len = lenMacro.apply().map{
      item =>
          // When a field has several Length annotations, only the first one's value is used.
          if item.isEmpty then None else Some(item(0).l)
  }
  // index
  val idxes = idxmacro.apply().zipWithIndex.filter(item =>
          !(item._1.isEmpty)
  ).map{
      item =>
          // 转换成与列无关
          item._1.map{
              i =>
              // A priority of 0 is replaced by the field's position, so an index annotation
              // without a priority on the third field gets priority 2.
              val index = if i.priority == 0 then item._2 else i.priority
              (i.copy(priority = index), names(item._2))
          }
  }.flatten
  // Indexes that share a name become one multi-column index, and its uniqueness is taken from the
  // first entry alone.
  val groupedIdx = idxes.groupBy(item => item._1.name).map{
      case (name, items) =>
          io.github.liewhite.sqlx.Index(name, items.map(_._2).toVector, items(0)._1.unique)
  }.toVector

  // 构建字段定义
  val cols = fieldNames.zipWithIndex.map{
      case (name, index) =>
          val tp = columnTypes(index)
          val unique = uniques(index)
          val default = defaults.get(namemacro.elemLabels(index))
          Field(tName, name, names(index), unique, default, len(index), tp)
  }

  ctx.migrate(new io.github.liewhite.sqlx.Table[F]{
      override def tableName: String = tName
      override def indexes: Vector[io.github.liewhite.sqlx.Index] = groupedIdx
      override def columns: Vector[Field] = cols.toVector
  })

  inline def iAboveOne = quote {
      query[F].filter(item => item.i > lift(1))
  }
  val result = ctx.run(iAboveOne)

  inline def iInList = quote {
      // Keeps the rows whose i appears in the lifted collection, which here holds only 1.
      query[F].filter(item => liftQuery(Vector(1)).contains(item.i))
  }

  val result2 = ctx.run(iInList)
