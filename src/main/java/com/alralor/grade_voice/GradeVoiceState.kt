/*
 * States that GradeVoice.start reports: recording, uploading, then finished on a reply.
 */
package com.alralor.grade_voice

enum class GradeVoiceState {
    RECORDING,
    UPLOADING,
    FINISHED
}
