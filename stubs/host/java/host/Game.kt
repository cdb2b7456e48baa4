/*
 * The host's part under Robolectric: it launches AppActivity as another app would, answers its
 * permission request, makes the bridge calls that the game's JS makes (by name, as
 * jsb.reflection.callStaticMethod does, private ones included), reads the scripts that reach
 * evalString, and plays the device: its cameras and its turns.
 */
package host

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Camera
import android.os.Looper
import com.alralor.cocos.AppActivity
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLog
import java.time.Duration

object Game {
    /** Extras as a JSON object: single strings, or a "params" object that becomes a HashMap. */
    fun launch(extras: JSONObject): ActivityController<AppActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppActivity::class.java)
        for (key in extras.keys()) {
            val value = extras.get(key)
            if (value is JSONObject) intent.putExtra(key, toJava(value) as HashMap<*, *>) else intent.putExtra(key, value.toString())
        }
        return Robolectric.buildActivity(AppActivity::class.java, intent).setup()
    }

    private fun toJava(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap(value.keys().asSequence().associateWith { toJava(value.get(it)) })
        is JSONArray -> ArrayList((0 until value.length()).map { toJava(value.get(it)) })
        else -> value
    }

    fun answerPermissions(activity: AppActivity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    /** Back camera 0 and front camera 1. */
    fun addCameras() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    }

    fun call(name: String, argument: String): Any? {
        val method = AppActivity::class.java.declaredMethods.first { it.name == name }
        method.isAccessible = true
        return if (method.parameterCount == 0) method.invoke(null) else method.invoke(null, argument)
    }

    fun scripts(): List<String> = ShadowLog.getLogsForTag("evalString").map { it.msg }

    /** Lets ms of real time pass, running the main looper along with it. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The first script that starts with prefix, waiting up to 30 s for it. */
    fun await(prefix: String): String {
        repeat(1500) {
            scripts().firstOrNull { it.startsWith(prefix) }?.let { return it }
            idle(20)
        }
        throw AssertionError("no $prefix in ${scripts()}")
    }

    /** The device turns when the app asks for an orientation that it isn't in. */
    fun turn(controller: ActivityController<AppActivity>) {
        val landscape = when (controller.get().requestedOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> true
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> false
            else -> return
        }
        if (landscape != (controller.get().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            RuntimeEnvironment.setQualifiers(if (landscape) "+land" else "+port")
            controller.configurationChange()
        }
    }
}
