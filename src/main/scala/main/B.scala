package main

import io.github.liewhite.sqlx.annotation.*

// 测试字段名snake case, 以及默认值
case class B(@primaryKey @autoIncr id:Int, idb:Int, @Index @unique Bb:Option[Int], Aa:Int  =1123,  d:Int = 1123)
