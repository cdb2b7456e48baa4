/*
 * Bounds a Line by two corner values, right_bottom and top_left, both required.
 */
package com.alralor.cocos.model

data class Location(
        val right_bottom: RightBottom,
        val top_left: TopLeft
)
