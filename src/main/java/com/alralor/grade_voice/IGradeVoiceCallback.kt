package com.alralor.grade_voice

import com.alralor.grade_voice.model.Grade

/**
 * Called on GradeVoice's own thread. onError gets "<code>_<message>".
 */
interface IGradeVoiceCallback {
    fun onSpeechToTextFinishCallback(s: String)
    fun onWordSpellFinishCallback(s: String)
    fun onGradeFinishCallback(grade: Grade)
    fun onError(s: String)
    fun onGradeStateChange(gradeVoiceState: GradeVoiceState)
}
