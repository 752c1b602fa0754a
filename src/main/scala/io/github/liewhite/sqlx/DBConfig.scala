/*
 * Holds database connection settings; only port has a default, None.
 */
package io.github.liewhite.sqlx

case class DBConfig(host: String, port: Option[Int] = None, username: String, password: Option[String], db: String)
