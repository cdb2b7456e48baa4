/*
 * Immutable data holder pairing a params string with a pronounce string.
 */
package com.alralor.cocos.model

data class ParamModel(
    val params: String,
    val pronounce: String
)
