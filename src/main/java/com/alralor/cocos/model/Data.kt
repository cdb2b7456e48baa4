/*
 * Holds the Block list carried by Result, one level in the nested recognition structure.
 */
package com.alralor.cocos.model

data class Data(
        val block: List<Block>
)
