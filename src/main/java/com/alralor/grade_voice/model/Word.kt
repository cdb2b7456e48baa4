/*
 * Groups a word string with its Pause, Scores, SpanX and its Phoneme, Phonic and WordPart lists,
 * all exposed as read-only properties.
 */
package com.alralor.grade_voice.model

data class Word(
    val charType: Int,
    val pause: Pause,
    val phonemes: List<Phoneme>,
    val phonics: List<Phonic>,
    val scores: Scores,
    val span: SpanX,
    val word: String,
    val word_parts: List<WordPart>
)
