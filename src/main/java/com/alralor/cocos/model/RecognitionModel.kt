/*
 * Tops the nested structure: audio, error and text strings sit beside a Result reaching through
 * Data, Block and Line.
 */
package com.alralor.cocos.model

data class RecognitionModel(
        val audio: String,
        val error: String,
        val result: Result,
        val text: String
)
