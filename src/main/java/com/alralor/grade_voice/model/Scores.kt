package com.alralor.grade_voice.model

/**
 * Scores from 0 to 100.
 */
data class Scores(
    val overall: Int,
    val pronunciation: Int,
    val fluency: Int
)
