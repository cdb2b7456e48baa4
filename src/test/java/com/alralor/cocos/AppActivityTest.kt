/*
 * Robolectric tests that launch the game activity through the Game helper with launch values in
 * JSON. They then call its JS bridge by method name and check return values, the JS strings sent
 * back, views and log lines. Several tests read ShadowLog by tag, so they depend on the exact text
 * logged under MobclickAgent, SDKWrapper and Corin.
 */
package com.alralor.cocos

import android.os.Process
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.Gson
import host.Game
import host.Microphone
import host.UploadServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppActivityTest {
    /**
     * Launch values used by most tests; loadScene is expected to return them unchanged.
     */
    private val extras = JSONObject("""{"sceneName":"s1","version":"2","bondleUrl":"http://cdn.example/b","token":"t",
        "baseUrl":"http://api.example/","syllabus_id":"9","homework_id":"7","role":"student"}""")

    /**
     * Returns the messages logged under one tag, in the order they were written.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun loadSceneHidesTheLaunchImageAndGivesTheSingleExtras() {
        val activity = Game.launch(extras).get()
        // loadScene returns the launch values as a JSON string and, once posted work has run,
        // hides the launch ImageView.
        val result = Game.call("cocosWithNativeProtocol", """{"name":"loadScene"}""") as String
        Game.idle(50)
        // Both sides are parsed and written again, so only whitespace may differ between them.
        assertEquals(extras.toString(), JSONObject(result).toString())
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // single fails the test unless exactly one ImageView is a direct child of the content
        // view.
        val image = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ImageView>().single()
        assertEquals(ImageView.GONE, image.visibility)
    }

    @Test
    fun paramsLaunchGivesCoursewareAndMiddleConfigAndStagingPicksTheStagingHost() {
        UploadServer.start()
        Microphone.play(ByteArray(0))
        // With the params form of launch, middleConfig and courseware come back from separate
        // bridge calls. The staging bondleUrl is expected to send recordings to the staging upload
        // host.
        Game.launch(JSONObject("""{"params":{"middleConfig":{"bondleUrl":"http://staging.example/b","v":"1"},
            "courseware":{"list":["a","b"]}}}"""))
        assertEquals("""{"list":["a","b"]}""", Game.call("cocosWithNativeProtocol", """{"name":"loadSceneList"}"""))
        assertEquals(mapOf("bondleUrl" to "http://staging.example/b", "v" to "1"),
            Gson().fromJson(Game.call("getBundleUrlWithSceneName", "") as String, Map::class.java))
        Game.call("startRecord", "{}")
        Game.idle(300)
        Game.call("stopRecord", "{}")
        // await returns the whole JS call. Keeping what follows the first '(' and dropping the
        // final ')' leaves the JSON argument, so window.air.recordCallBack({...}) gives {...}.
        val reply = JSONObject(Game.await("window.air.recordCallBack(").substringAfter('(').dropLast(1))
        assertTrue(reply.getString("url").startsWith("http://staging-openapi.example/records/"))
    }

    @Test
    fun exitFinishesTheActivityAndExitAppEndsTheProcessAnalyticsToldFirst() {
        val activity = Game.launch(extras).get()
        // exit returns an empty string, finishes the activity and logs one onKillProcess line.
        // exitApp logs a second line before the process is killed.
        assertEquals("", Game.call("cocosWithNativeProtocol", """{"name":"exit"}"""))
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onKillProcess umeng-app-key-placeholder"), logs("MobclickAgent"))
        Game.call("exitApp", "{}")
        assertEquals(2, logs("MobclickAgent").size)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun behaviorToCollectWithParamRecordsTheEventOnlyWithEventAndType() {
        Game.launch(extras)
        // A call without a type is not logged, so only the second call shows up.
        Game.call("behaviorToCollectWithParam", """{"event":"open_book"}""")
        Game.call("behaviorToCollectWithParam", """{"event":"open_book","type":"home"}""")
        assertEquals(listOf("onEvent umeng-app-key-placeholder open_book home"), logs("MobclickAgent"))
    }

    @Test
    fun orientationRequestsTurnTheDeviceAndJsIsTold() {
        val controller = Game.launch(extras)
        Game.call("onConfigurationLandscape", "{}")
        // JS is expected to hear the landscape callback after the first turn and the portrait
        // callback after the second.
        Game.turn(controller)
        assertEquals("window.air.configurationLandscapeCallback()", Game.await("window.air.configuration"))
        Game.call("onConfigurationPortrait", "{}")
        Game.turn(controller)
        Game.await("window.air.configurationPortraitCallback()")
    }

    @Test
    fun aToastShowsOnlyWhenAllPermissionsAreDenied() {
        // Each launch answers the permission request. Granting all permissions leaves no toast;
        // denying them all shows this message.
        Game.answerPermissions(Game.launch(extras).get(), true)
        assertNull(ShadowToast.getTextOfLatestToast())
        Game.answerPermissions(Game.launch(extras).get(), false)
        assertEquals("如果没给权限部分功能将无法使用哦～", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lifecycleReachesSdkWrapperAndLogcatIsReadTenSecondsAfterStart() {
        val controller = Game.launch(extras)
        controller.pause().stop().destroy()
        // onSaveInstanceState is filtered out, because its place relative to onStop depends on the
        // API level.
        assertEquals(listOf("setGLSurfaceView", "init", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
            logs("SDKWrapper").filter { it != "onSaveInstanceState" })
        // Moving the main looper on by ten seconds runs the delayed logcat read, whose last line
        // under Corin carries this process id.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("myPid = ${Process.myPid()}", logs("Corin").last())
    }

    @Test
    fun jsArgumentsAreRawJsonOnlyForOneObjectOrArray() {
        // Each pair maps an input to its expected argument. null and "" give an empty string, and
        // a single JSON object or array passes raw. Anything else, including JSON followed by
        // other text, becomes a quoted and escaped JS string, so 42 becomes "42".
        val cases = mapOf(null to "", "" to "", """{"a":1}""" to """{"a":1}""", "[1,2]" to "[1,2]",
            """{"a":1} x""" to "\"{\\\"a\\\":1} x\"", "42" to "\"42\"", "hello \"x\"" to "\"hello \\\"x\\\"\"")
        // toJsArgument is not public, so it is reached by reflection; invoking it with a null
        // receiver requires it to be static.
        val method = AppActivity::class.java.getDeclaredMethod("toJsArgument", String::class.java).apply { isAccessible = true }
        for ((param, argument) in cases) assertEquals(argument, method.invoke(null, param))
    }

    @Test
    fun unknownNamesAndBadJsonGiveAnEmptyResult() {
        Game.launch(extras)
        // An unknown name, unparsable JSON and a missing name all return an empty string instead
        // of throwing.
        assertEquals("", Game.call("cocosWithNativeProtocol", """{"name":"fly"}"""))
        assertEquals("", Game.call("cocosWithNativeProtocol", "{name"))
        assertEquals("", Game.call("cocosWithNativeProtocol", "{}"))
    }
}
