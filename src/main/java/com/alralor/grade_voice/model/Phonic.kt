/*
 * A spelling, with its list of phonemes and an integer overall score.
 */
package com.alralor.grade_voice.model

data class Phonic(
    val overall: Int,
    val phoneme: List<String>,
    val spell: String
)
