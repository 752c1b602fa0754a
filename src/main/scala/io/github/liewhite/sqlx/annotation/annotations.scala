/*
 * Declares field annotations; Index defaults to name idx, priority 0 and non-unique.
 */
package io.github.liewhite.sqlx.annotation

import scala.annotation.StaticAnnotation

class primaryKey extends StaticAnnotation
class autoIncr extends StaticAnnotation
class unique extends StaticAnnotation
case class Length(l: Int) extends StaticAnnotation
case class Index(name: String = "idx", priority: Int = 0, unique: Boolean = false) extends StaticAnnotation
