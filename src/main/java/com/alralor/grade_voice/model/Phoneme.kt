/*
 * One phoneme, with an integer pronunciation score and its span.
 */
package com.alralor.grade_voice.model

data class Phoneme(
    val phoneme: String,
    val pronunciation: Int,
    val span: Span
)
