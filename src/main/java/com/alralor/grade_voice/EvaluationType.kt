package com.alralor.grade_voice

/**
 * What the server does with a recording; path is where it is posted, under the upload host.
 */
enum class EvaluationType(val path: String) {
    RECORD_UPLOAD("upload"),
    RECORD_SPEECH_TO_TEXT_UPLOAD("speech_to_text"),
    RECORD_EVALUATION_UPLOAD("evaluation"),
    RECORD_PHONICS_ASSESSMENT_UPLOAD("phonics_assessment"),
    RECORD_WORD_SPELL("word_spell")
}
