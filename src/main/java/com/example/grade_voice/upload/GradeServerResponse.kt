/*
 * Carries three string values from a grade server reply as one immutable record.
 */
package com.example.grade_voice.upload

data class GradeServerResponse (
    val msg:String,
    val ppt_html:String,
    val url:String
)
