package com.example.oxford.http

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

private const val TAG = "HttpUtil"
private val client = OkHttpClient()

/** Gets the body of a server reply. */
interface HttpCallback {
    fun onResult(result: String)
}

/**
 * Posts the picture as the multipart part "file" to baseUrl + "picture" and hands the reply body
 * to callback, on OkHttp's thread. A failed request is only logged.
 */
fun postPicture(baseUrl: String, file: File, callback: HttpCallback) {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        .build()
    client.newCall(Request.Builder().url(baseUrl + "picture").post(body).build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.e(TAG, "postPicture failed", e)
        }

        override fun onResponse(call: Call, response: Response) {
            response.use { callback.onResult(it.body!!.string()) }
        }
    })
}
