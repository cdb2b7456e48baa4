/*
 * Groups a list of Line records under a type string; Data holds a list of these.
 */
package com.alralor.cocos.model

data class Block(
        val line: List<Line>,
        val type: String
)
