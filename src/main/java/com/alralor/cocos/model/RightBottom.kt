/*
 * Data class holding two integer coordinates, x and y, compared by value.
 */
package com.alralor.cocos.model

data class RightBottom(
        val x: Int,
        val y: Int
)
