/*
 * Ties a part string to begin and end indexes and an integer charType.
 */
package com.alralor.grade_voice.model

data class WordPart(
    val beginIndex: Int,
    val charType: Int,
    val endIndex: Int,
    val part: String
)
