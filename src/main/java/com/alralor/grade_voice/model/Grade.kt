/*
 * Reply to evaluation uploads, parsed from JSON by Gson in GradeVoice.start.
 */
package com.alralor.grade_voice.model

data class Grade(
    val scores: Scores,
    val words: List<Word>,
    val sentences: List<Sentences>,
    val warning: List<Warning>
)
