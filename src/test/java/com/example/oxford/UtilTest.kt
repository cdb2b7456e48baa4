/*
 * Robolectric tests of application start and helpers. The application object initialises
 * GradeVoice and the analytics app key. DeviceUtil keeps its id in default shared preferences and
 * recognises pads by exact brand and model, and PingUtil reports round-trip times until stopped.
 * The one-button upgrade dialog opens its url from the activity it was shown on.
 */
package com.example.oxford

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import com.alralor.cocos.view.AppAlertDialogManager
import com.alralor.grade_voice.GradeVoice
import com.example.oxford.util.DeviceUtil
import com.example.oxford.util.PingUtil
import com.umeng.commonsdk.UMConfigure
import host.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun applicationStartInitialisesVoiceGradingAndAnalytics() {
        assertSame(app, MyApplication.instance)
        // appContext is private, so it is read by reflection; it must be the application object
        // itself.
        assertSame(app, GradeVoice::class.java.getDeclaredField("appContext").apply { isAccessible = true }.get(GradeVoice))
        assertEquals("umeng-app-key-placeholder", UMConfigure.getAppKey())
    }

    @Test
    fun theDeviceIdIsKeptAndFoundAgain() {
        val memory = DeviceUtil::class.java.getDeclaredField("uniqueID").apply { isAccessible = true }
        // Clearing the cached id makes getUniqueID look again. The second clear shows that the
        // same id is found again rather than a new one made.
        memory.set(DeviceUtil, null)
        val id = DeviceUtil.getUniqueID(app)
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("unique_id", null))
        memory.set(DeviceUtil, null)
        assertEquals(id, DeviceUtil.getUniqueID(app))
    }

    @Test
    fun onlyTheThreeUnisocModelsArePads() {
        for ((brand, model, pad) in listOf(Triple("unisoc", "T10", true), Triple("unisoc", "X20", true),
                Triple("unisoc", "HW_A6", true), Triple("unisoc", "T11", false), Triple("Unisoc", "T10", false))) {
            ShadowBuild.setBrand(brand)
            ShadowBuild.setModel(model)
            assertEquals("$brand $model", pad, DeviceUtil.isAixuebaoPad())
        }
        // brand follows Build.BRAND, which here is the last value set in the loop, Unisoc.
        assertEquals(Build.BRAND, DeviceUtil.brand)
    }

    @Test
    fun pingGivesRoundTripTimesUntilStopped() {
        val times = LinkedBlockingQueue<Double>()
        // ping blocks, so it runs on its own thread. The test waits up to ten seconds for a first
        // time, then stopPing must end the thread within five.
        val pinging = thread {
            PingUtil.ping("127.0.0.1", object : PingUtil.PingTimeCallback {
                override fun pingTimeCallback(time: Double) {
                    times.add(time)
                }
            })
        }
        assertNotNull(times.poll(10, TimeUnit.SECONDS))
        PingUtil.stopPing()
        pinging.join(5000)
        assertFalse(pinging.isAlive)
    }

    @Test
    fun theUpgradeButtonOpensTheUrl() {
        val activity = Game.launch(JSONObject("""{"bondleUrl":"http://cdn.example/b"}""")).get()
        val dialog = AppAlertDialogManager.displayOneBtnDialog(activity, "a new version", "http://openapi.example/app.apk")!!
        dialog.show()
        // Activities started earlier are cleared, so nextStartedActivity is the one started by the
        // button.
        shadowOf(activity).clearNextStartedActivities()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Game.idle(20)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://openapi.example/app.apk", intent.dataString)

        // A later call from another activity, with another url, opens that url from that activity.
        activity.finish()
        val next = Game.launch(JSONObject("""{"bondleUrl":"http://cdn.example/b"}""")).get()
        AppAlertDialogManager.displayOneBtnDialog(next, "a newer version", "http://openapi.example/app2.apk")!!.apply {
            show()
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        Game.idle(20)
        assertEquals("http://openapi.example/app2.apk", shadowOf(next).nextStartedActivity.dataString)
    }
}
