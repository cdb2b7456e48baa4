/*
 * Pairs an integer code with a message string; equality and hashing use both.
 */
package com.alralor.grade_voice.model

data class Warning(
    val code: Int,
    val message: String
)
