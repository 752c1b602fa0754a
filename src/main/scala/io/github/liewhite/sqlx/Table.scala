/*
 * Describes a table for migration: its name, columns with SQL type builders, and indexes. TField
 * givens map Scala types to MySQL types.
 */
package io.github.liewhite.sqlx

import java.time.ZonedDateTime

trait Table[T]:
  def tableName: String
  def indexes: Vector[Index]
  def columns: Vector[Field]

object Table:
  /**
   * Inserts an underscore only between a lowercase letter or digit and an uppercase letter, then
   * lowercases: createdAt gives created_at, and F gives f.
   */
  def toSnakeCase(name: String): String = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase

case class Index(name: String, columns: Vector[String], unique: Boolean)

case class Field(tableName: String, fieldName: String, columnName: String, unique: Boolean,
    default: Option[Any], length: Option[Int], tp: TField[?])

case class TField[T](sqlType: Option[Int] => String, nullable: Boolean = false)

object TField:
  given TField[String] = TField(length => s"VARCHAR(${length.getOrElse(255)})")
  given TField[BigInt] = TField(_ => "DECIMAL(65)")
  given TField[ZonedDateTime] = TField(_ => "DATETIME(6)")
  given [T](using t: TField[T]): TField[Option[T]] = TField(t.sqlType, true)
