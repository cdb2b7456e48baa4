/*
 * Pairs an end and a start integer; data class equality compares both.
 */
package com.alralor.grade_voice.model

data class Span(
    val end: Int,
    val start: Int
)
