/*
 * Wraps Data with code, desc and sid strings; RecognitionModel holds it as result.
 */
package com.alralor.cocos.model

data class Result(
        val code: String,
        val data: Data,
        val desc: String,
        val sid: String
)
