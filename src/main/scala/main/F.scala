/*
 * Row type with four fields, one of them an optional timestamp.
 */
package main

import java.time.ZonedDateTime

case class F(s:      String, i: BigInt, dt: ZonedDateTime, opt:Option[ZonedDateTime])
