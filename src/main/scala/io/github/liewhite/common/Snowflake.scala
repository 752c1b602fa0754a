/*
 * Declares a class built from a Long worker id, with no members.
 */
package io.github.liewhite.common

class Snowflake(workerId: Long)
