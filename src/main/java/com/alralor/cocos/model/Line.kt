/*
 * Pairs an integer confidence and a Location with the Word list for one line inside a Block.
 */
package com.alralor.cocos.model

data class Line(
        val confidence: Int,
        val location: Location,
        val word: List<Word>
)
