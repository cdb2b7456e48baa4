/*
 * The start: under Robolectric it plays Android and the game's JS. It creates MyApplication, starts
 * the upload server stand-in, launches AppActivity with the extras of -Dstart.extras (a JSON file),
 * answers the permission request (-Dstart.grant, true unless false), feeds the microphone from
 * -Dstart.wav and the camera from -Dstart.picture (a JPEG as the camera sees it), then makes each
 * call of -Dstart.script, one a line: a bridge method's name and its JSON argument, or "wait <ms>".
 * It prints what each call returns and every script that reaches evalString. See README.md.
 */
package host

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PictureCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private var printed = 0

    private fun printScripts() {
        val scripts = Game.scripts()
        scripts.drop(printed).forEach { println("evalString: $it") }
        printed = scripts.size
    }

    @Test
    fun start() {
        UploadServer.start()
        Game.addCameras()
        Microphone.play(System.getProperty("start.wav")?.let { Microphone.pcmOf(File(it)) } ?: ByteArray(0))
        System.getProperty("start.picture")?.let { PictureCamera.picture = File(it).readBytes() }
        val controller = Game.launch(JSONObject(File(System.getProperty("start.extras")).readText()))
        Game.answerPermissions(controller.get(), System.getProperty("start.grant", "true").toBoolean())
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        for (line in File(System.getProperty("start.script")).readLines()) {
            if (line.isBlank() || line.startsWith("#")) continue
            val name = line.substringBefore(' ')
            val argument = line.substringAfter(' ', "")
            if (name == "wait") {
                Game.idle(argument.toLong())
            } else {
                println("$name($argument) returns \"${Game.call(name, argument)}\"")
                Game.idle(200)
                Game.turn(controller)
            }
            printScripts()
        }
        Game.idle(1000)
        printScripts()
    }
}
