/*
 * Holds one sentence string with its Detail list and five integer fields, compared by value.
 */
package com.alralor.grade_voice.model

data class Sentences(
    val overall: Int,
    val end : Int,
    val start: Int,
    val beginIndex : Int,
    val endIndex: Int,
    val details: List<Detail>,
    val sentence: String,
)
