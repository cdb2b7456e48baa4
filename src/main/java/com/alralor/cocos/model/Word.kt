package com.alralor.cocos.model

/**
 * One recognised word of a line, with its box.
 */
data class Word(
        val confidence: Int,
        val location: Location,
        val word: String
)
