/*
 * Same fields as Span but a distinct type, so instances never equal a Span.
 */
package com.alralor.grade_voice.model

data class SpanX(
    val end: Int,
    val start: Int
)
