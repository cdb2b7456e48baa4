/*
 * Immutable value holding a float width and height plus an x and y position.
 */
package com.alralor.cocos.model

data class PreviewModel(
    val width: Float,
    val height: Float,
    val x: Float,
    val y: Float
)
