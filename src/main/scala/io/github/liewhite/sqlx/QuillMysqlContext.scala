/*
 * Extends Quill's MySQL JDBC context with snake-case naming and BigInt stored as BigDecimal. It
 * adds migrate, which turns a Table description into DDL run over one connection.
 */
package io.github.liewhite.sqlx

import io.getquill.*
import java.sql.ResultSet
import javax.sql.DataSource

class QuillMysqlContext(ds: DataSource) extends MysqlJdbcContext(SnakeCase, ds):
  implicit val bigIntEncoding: MappedEncoding[BigInt, BigDecimal] = MappedEncoding(BigDecimal(_))
  implicit val bigIntDecoding: MappedEncoding[BigDecimal, BigInt] = MappedEncoding(_.toBigInt)

  /** Creates the table or adds what it lacks; drops nothing. */
  def migrate[T](table: Table[T]): Unit =
    // One connection serves every statement and is closed in finally, even when a statement
    // throws.
    val conn = dataSource.getConnection
    val name = table.tableName
    def names(rs: ResultSet, column: String) = Iterator.continually(rs).takeWhile(_.next).map(_.getString(column)).toSet
    def execute(sql: String, params: Seq[Any]) =
      val st = conn.prepareStatement(sql)
      params.zipWithIndex.foreach((p, i) => st.setObject(i + 1, p))
      st.execute()
    // A default becomes a ? placeholder rather than inline SQL, so its value is bound as a
    // parameter.
    def define(c: Field) = s"`${c.columnName}` ${c.tp.sqlType(c.length)}${if c.tp.nullable then "" else " NOT"} NULL" +
      (if c.unique then " UNIQUE" else "") + c.default.fold("")(_ => " DEFAULT ?")
    try
      // The parameters follow table.columns just as the placeholders do, so the nth default fills
      // the nth DEFAULT ?.
      execute(s"CREATE TABLE IF NOT EXISTS `$name` (${table.columns.map(define).mkString(", ")})", table.columns.flatMap(_.default))
      val present = names(conn.getMetaData.getColumns(conn.getCatalog, null, name, null), "COLUMN_NAME")
      // Existing columns are matched by name only and never altered.
      for c <- table.columns if !present(c.columnName) do execute(s"ALTER TABLE `$name` ADD COLUMN ${define(c)}", c.default.toSeq)
      val indexes = names(conn.getMetaData.getIndexInfo(conn.getCatalog, null, name, false, false), "INDEX_NAME")
      for i <- table.indexes if !indexes(i.name) do
        execute(s"CREATE ${if i.unique then "UNIQUE " else ""}INDEX `${i.name}` ON `$name` (${i.columns.mkString("`", "`, `", "`")})", Nil)
    finally conn.close()
