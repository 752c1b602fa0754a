/*
 * Derives compile-time summaries of a case class T through macros: for each primary-constructor
 * term parameter, the annotations whose type conforms to A, and a map from field name to default
 * value for fields that declare one.
 */
package io.github.liewhite.common

import scala.quoted.*

trait RepeatableAnnotations[A, T]:
  def apply(): List[List[A]]

object RepeatableAnnotations:
  inline given [A, T]: RepeatableAnnotations[A, T] = ${ derive[A, T] }

  def derive[A: Type, T: Type](using Quotes): Expr[RepeatableAnnotations[A, T]] =
    import quotes.reflect.*
    val annotations = Expr.ofList(TypeRepr.of[T].typeSymbol.primaryConstructor.paramSymss.flatten.filter(_.isTerm).map(field =>
      Expr.ofList(field.annotations.filter(_.tpe <:< TypeRepr.of[A]).map(_.asExprOf[A]))))
    '{ new RepeatableAnnotations[A, T] { def apply() = $annotations } }

trait DefaultValue[T]:
  def defaults: Map[String, Any]

object DefaultValue:
  inline given [T]: DefaultValue[T] = ${ derive[T] }

  def derive[T: Type](using Quotes): Expr[DefaultValue[T]] =
    import quotes.reflect.*
    val tpe = TypeRepr.of[T].typeSymbol
    val companion = tpe.companionModule
    // Index i counts from zero while the companion's default getters count from one, so the third
    // field looks up suffix 3; fields without a default have no getter and drop out through
    // flatMap.
    val pairs = tpe.caseFields.zipWithIndex.flatMap((field, i) =>
      companion.methodMember("$lessinit$greater$default$" + (i + 1)).map(getter =>
        '{ (${ Expr(field.name) }, ${ Ref(companion).select(getter).asExprOf[Any] }) }))
    '{ new DefaultValue[T] { def defaults = ${ Expr.ofList(pairs) }.toMap } }
