package com.alralor.grade_voice.model

/**
 * The score of one word of a sentence.
 */
data class Detail(
    val word: String,
    val overall: Int
)
