/*
 * Pairs a model string with a Float threshold, both immutable.
 */
package com.alralor.cocos.model

data class CircleModel(val model: String, val threshold:Float)
