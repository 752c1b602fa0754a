/*
 * Integration tests run against a local MySQL database through a Hikari pool. They drop tables and
 * run main() or migrate, then read back schema or rows and compare them as sets or lists. They
 * also check the compile-time derivations and snake-case conversion.
 */
package main

import com.zaxxer.hikari.HikariDataSource
import io.github.liewhite.common.{DefaultValue, RepeatableAnnotations}
import io.github.liewhite.sqlx.{Field, QuillMysqlContext, TField, Table}
import io.github.liewhite.sqlx.annotation.Index
import java.time.{ZoneId, ZonedDateTime}
import org.junit.Assert.assertEquals
import org.junit.Test

class MainTest:
  val ds = HikariDataSource()
  ds.setJdbcUrl("jdbc:mysql://localhost:3306/test?user=sa&password=123")
  val ctx = QuillMysqlContext(ds)

  /**
   * Joins the given one-based result columns of each row with spaces. Statements that yield no
   * result set, such as DROP, give an empty set, and SQL NULL appears as the word null.
   */
  def rows(statement: String, columns: Int*): Set[String] =
    val st = ds.getConnection.createStatement
    try
      st.execute(statement)
      Iterator.continually(st.getResultSet).takeWhile(r => r != null && r.next).map(r => columns.map(r.getString).mkString(" ")).toSet
    finally st.getConnection.close()

  @Test def mainCreatesF(): Unit =
    rows("DROP TABLE IF EXISTS f")
    main()
    assertEquals(Set("s varchar(255) NO", "i decimal(65,0) NO", "dt datetime(6) NO", "opt datetime(6) YES"),
      rows("SHOW COLUMNS FROM f", 1, 2, 3))

  @Test def mainQueriesFilterOnI(): Unit =
    import io.getquill.*
    import ctx.*
    rows("DROP TABLE IF EXISTS f")
    main()
    // Swaps the region zone for its fixed offset, since ZonedDateTime equality also compares the
    // zone.
    val dt = ZonedDateTime.of(2026, 1, 2, 3, 4, 5, 0, ZoneId.systemDefault).toOffsetDateTime.toZonedDateTime
    val (one, five) = (F("a", 1, dt, None), F("b", 5, dt, Some(dt)))
    ctx.run(liftQuery(List(one, five)).foreach(f => query[F].insertValue(f)))
    // Only the row with i = 5 passes i > 1.
    assertEquals(List(five), ctx.run(query[F].filter(item => item.i > lift(1))))
    assertEquals(List(one), ctx.run(query[F].filter(item => liftQuery(Vector(1)).contains(item.i))))

  @Test def migrateAddsWhatTableLacks(): Unit =
    rows("DROP TABLE IF EXISTS m")
    rows("CREATE TABLE m (a INT, kept INT)")
    val table = new Table[F]:
      def tableName = "m"
      def columns = Vector(Field("m", "code", "code", true, Some(7), None, summon[TField[BigInt]]),
        Field("m", "name", "name", false, Some("x"), Some(20), summon[TField[String]]))
      def indexes = Vector(io.github.liewhite.sqlx.Index("by_name", Vector("name", "a"), false))
    ctx.migrate(table)
    // A second run must find every column and index already present and change nothing.
    ctx.migrate(table)
    assertEquals(Set("a int(11) null", "kept int(11) null", "code decimal(65,0) 7", "name varchar(20) x"),
      rows("SHOW COLUMNS FROM m", 1, 2, 5))
    // Column 3 is the key name and column 2 is Non_unique, so the UNIQUE on code gives 0.
    assertEquals(Set("code 0", "by_name 1"), rows("SHOW INDEX FROM m", 3, 2))

  @Test def derivesB(): Unit =
    assertEquals(List(Nil, Nil, List(Index()), Nil, Nil), summon[RepeatableAnnotations[Index, B]]())
    assertEquals(Map("Aa" -> 1123, "d" -> 1123), summon[DefaultValue[B]].defaults)
    assertEquals(List("f", "idb", "bb", "aa", "created_at"), List("F", "idb", "Bb", "Aa", "createdAt").map(Table.toSnakeCase))
