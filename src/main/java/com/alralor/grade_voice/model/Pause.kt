package com.alralor.grade_voice.model

/**
 * The silence before a word, in milliseconds.
 */
data class Pause(
    val duration: Int
)
