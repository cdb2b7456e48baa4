/*
 * Robolectric tests of the voice bridge calls. Before each test UploadServer starts and the
 * activity launches. Each test plays Microphone.speech into the microphone, calls start and then
 * stop after Game.idle(3000), and reads the JSON argument of the JS callback. The tests cover a
 * plain upload whose url serves back the recorded bytes, speech to text, word grading against
 * reference text, a streamed realtime grade, word spelling and a server error.
 */
package com.alralor.cocos

import com.alralor.grade_voice.model.Grade
import com.google.gson.Gson
import host.Game
import host.Microphone
import host.UploadServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    @Before
    fun launch() {
        UploadServer.start()
        Game.launch(JSONObject("""{"bondleUrl":"http://cdn.example/b"}"""))
    }

    /** Says speech into the microphone between the start and stop calls; the argument JS gets. */
    private fun record(speech: String, start: String, argument: String, stop: String, callback: String): String {
        Microphone.play(Microphone.speech(speech))
        Game.call(start, argument)
        Game.idle(3000)
        Game.call(stop, "{}")
        return Game.await("window.air.$callback(").substringAfter('(').dropLast(1)
    }

    /**
     * Pairs each graded word with its pronunciation score, in the order of the reply.
     */
    private fun words(grade: Grade) = grade.words.map { it.word to it.scores.pronunciation }

    @Test
    fun recordUploadsTheRecording() {
        val reply = JSONObject(record("hello world", "startRecord", "{}", "stopRecord", "recordCallBack"))
        assertEquals("ok", reply.getString("msg"))
        val speech = Microphone.speech("hello world")
        // The served file may be longer than the speech, so only its first speech.size bytes are
        // compared; copyOf pads with zeros if it is shorter.
        assertArrayEquals(speech, URL(reply.getString("url")).readBytes().copyOf(speech.size))
    }

    @Test
    fun recordWithSpeechToTextGivesTheText() {
        val reply = JSONObject(record("hello world", "startRecord", """{"isSpeechToText":1}""", "stopRecord", "recordCallBack"))
        assertTrue(reply.getString("msg"), reply.getString("msg").contains("world"))
    }

    @Test
    fun testGradesEachWordOfTheTextByWhetherItWasHeard() {
        val reply = record("the cat is on the table", "startTest", """{"params":"the cat is on the red table"}""", "stopTest", "testCallBack")
        val grade = Gson().fromJson(reply, Grade::class.java)
        // "red" is in the reference text but was not spoken, so it scores 0 while every spoken
        // word scores 100.
        assertEquals(listOf("the" to 100, "cat" to 100, "is" to 100, "on" to 100, "the" to 100, "red" to 0, "table" to 100), words(grade))
        assertEquals(85, grade.scores.pronunciation)
    }

    @Test
    fun realtimeRecordGradesTheStreamedRecording() {
        val reply = record("good morning", "startRealtimeRecord", """{"params":"good morning"}""", "stopRealtimeRecord", "recordRealtimeCallBack")
        assertEquals(listOf("good" to 100, "morning" to 100), words(Gson().fromJson(reply, Grade::class.java)))
    }

    @Test
    fun wordSpellGivesTheLettersHeard() {
        // The word-spell reply reaches JS as a quoted string, so the expected value includes the
        // quotes.
        assertEquals("\"cat\"", record("c a t", "startWordSpell", """{"params":"cat"}""", "stopWordSpell", "recordWordSpellCallBack"))
    }

    @Test
    fun aServerErrorGivesJsTheCodeBeforeTheFirstUnderscore() {
        // Without params there is no reference text, so the server answers 500. errCode is the
        // text before the first underscore of the "500_..." onError message, and message keeps the
        // whole string.
        val reply = JSONObject(record("hello", "startTest", "{}", "stopTest", "testCallBack"))
        assertEquals("500", reply.getString("errCode"))
        assertEquals("500_java.lang.IllegalArgumentException: no reference text", reply.getString("message"))
    }
}
