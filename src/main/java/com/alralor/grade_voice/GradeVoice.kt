/*
 * Records 16 kHz mono 16-bit PCM on a thread of its own and posts it to uploadHost followed by the
 * type's path, with deviceId, params and pronounce added as query parameters. Each start makes its
 * own AtomicBoolean and clears the previous one before storing the new one in recording. As a
 * result, a new start ends any earlier recording, and stop reaches only the newest one. The reply
 * is routed by type: evaluation and phonics assessment replies are parsed into a Grade, and word
 * spell replies and all other types are passed on as text. A non-200 code or an IOException goes
 * to onError instead.
 */
package com.alralor.grade_voice

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import com.alralor.grade_voice.model.Grade
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Records the microphone (16 kHz mono 16-bit PCM) from start until stop and posts the recording to
 * the upload host at the path of its EvaluationType. The server's reply goes to the callback.
 */
object GradeVoice {
    private const val TAG = "GradeVoice"
    private const val SAMPLE_RATE = 16000
    /**
     * These codes prefix onError messages: 1001 when the AudioRecord fails to initialise, and 1002
     * when recording or the request throws an IOException.
     */
    private const val RECORDER_ERROR = 1001
    private const val REQUEST_ERROR = 1002
    private val PCM = "audio/pcm".toMediaType()

    /**
     * One client is shared by every upload, so OkHttp can reuse its connections between calls.
     */
    private val client = OkHttpClient()
    /**
     * Read only by the non-realtime branch of start, so init must run before any non-realtime
     * recording.
     */
    private lateinit var appContext: Context
    /** Set to false by stop; each start records under a flag of its own. */
    private var recording = AtomicBoolean(false)

    fun init(context: Context) {
        // The application context is kept rather than the caller's, so no activity is held after
        // it ends.
        appContext = context.applicationContext
    }

    /**
     * With realtime true the recording streams to the server while it goes on; otherwise it is
     * kept in the cache folder and posted whole after stop.
     */
    @JvmOverloads
    fun start(
        deviceId: String?,
        realtime: Boolean,
        context: Context,
        callback: IGradeVoiceCallback,
        type: EvaluationType,
        uploadHost: String,
        params: String?,
        pronounce: String? = null
    ) {
        // The old flag is cleared before the new one replaces it, so a recording still running
        // from an earlier start stops. A later stop then reaches only this recording.
        val flag = AtomicBoolean(true)
        recording.set(false)
        recording = flag
        val url = (uploadHost + type.path).toHttpUrl().newBuilder()
            .addQueryParameter("deviceId", deviceId)
            .addQueryParameter("params", params)
            .addQueryParameter("pronounce", pronounce)
            .build()
        // Recording and upload run on a new thread named GradeVoice, so start returns at once and
        // every callback is made from that thread.
        thread(name = TAG) {
            // The platform minimum buffer for this format is used here; the 3200-byte reads in
            // record are sized on their own.
            val recorder = AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            )
            try {
                // A recorder that failed to initialise reports 1001 and returns, and finally still
                // releases it.
                if (recorder.state != AudioRecord.STATE_INITIALIZED) {
                    callback.onError("${RECORDER_ERROR}_recorder could not start")
                    return@thread
                }
                recorder.startRecording()
                callback.onGradeStateChange(GradeVoiceState.RECORDING)
                // The realtime body reads the microphone inside writeTo, so audio streams while
                // OkHttp sends it and the request body ends only when the flag is cleared.
                // isOneShot tells OkHttp not to resend a body that cannot be read twice.
                val body = if (realtime) {
                    object : RequestBody() {
                        override fun contentType() = PCM
                        override fun isOneShot() = true
                        override fun writeTo(sink: BufferedSink) = record(recorder, flag, sink)
                    }
                } else {
                    // Recording blocks here until the flag is cleared, writing into one fixed
                    // cache file that every non-realtime recording overwrites. use closes the file
                    // before it is posted whole.
                    val file = File(appContext.cacheDir, "grade_voice.pcm")
                    file.sink().buffer().use { record(recorder, flag, it) }
                    file.asRequestBody(PCM)
                }
                // In realtime mode UPLOADING is reported before the stream is sent, while the
                // microphone is still recording.
                callback.onGradeStateChange(GradeVoiceState.UPLOADING)
                // execute blocks this thread until the reply arrives, and use closes the response
                // afterwards.
                client.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                    val reply = response.body!!.string()
                    // FINISHED is reported for every reply, including an error code, before the
                    // result callback; an IOException skips it.
                    callback.onGradeStateChange(GradeVoiceState.FINISHED)
                    when {
                        // For example, a 500 reply with body "x" gives onError("500_x").
                        response.code != 200 -> callback.onError("${response.code}_$reply")
                        type == EvaluationType.RECORD_EVALUATION_UPLOAD || type == EvaluationType.RECORD_PHONICS_ASSESSMENT_UPLOAD ->
                            callback.onGradeFinishCallback(Gson().fromJson(reply, Grade::class.java))
                        type == EvaluationType.RECORD_WORD_SPELL -> callback.onWordSpellFinishCallback(reply)
                        else -> callback.onSpeechToTextFinishCallback(reply)
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "upload failed", e)
                callback.onError("${REQUEST_ERROR}_${e.message}")
            } finally {
                // Runs on every path, so the flag is cleared and the microphone released even
                // after an error or a failed initialisation.
                flag.set(false)
                recorder.release()
            }
        }
    }

    /**
     * Clears only the flag of the latest start; the recording thread notices it once its current
     * read returns.
     */
    fun stop() {
        recording.set(false)
    }

    /**
     * Each 3200-byte chunk is 0.1 s of audio, since 16000 samples a second at 2 bytes each is
     * 32000 bytes a second. Every chunk is flushed at once, so realtime uploads send it without
     * waiting.
     */
    private fun record(recorder: AudioRecord, flag: AtomicBoolean, sink: BufferedSink) {
        val buffer = ByteArray(3200)
        while (flag.get()) {
            val read = recorder.read(buffer, 0, buffer.size)
            // A negative count is an AudioRecord error code; throwing an IOException makes start
            // report it as 1002.
            if (read < 0) throw IOException("recorder read error $read")
            sink.write(buffer, 0, read)
            sink.flush()
        }
        // Stops capture once the flag is clear; releasing the recorder is left to start's finally.
        recorder.stop()
    }
}
