/*
 * Robolectric test of the picture path. The PictureCamera shadow returns a stored JPEG, and
 * openRecognitionCamera places a preview sized and positioned as fractions of the screen.
 * takePicture sends the picture to UploadServer, and the reading comes back to JS. The test also
 * checks that the preview still works after its surface is destroyed and created again, and that
 * closing twice leaves no preview. NATIVE graphics mode gives real bitmap decoding.
 */
package com.alralor.cocos

import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brimeria.take_pic.TakePic
import host.Game
import host.PictureCamera
import host.UploadServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PictureCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureTest {
    @Test
    fun theServersReadingOfTheCapturedPictureReachesJs() {
        UploadServer.start()
        Game.addCameras()
        // What the front camera sees through the mirror: the words mirrored.
        PictureCamera.picture = File("stubs/host/picture.jpg").readBytes()
        val activity = Game.launch(JSONObject("""{"bondleUrl":"http://cdn.example/b"}""")).get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        fun previews() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<TakePic.SurfacePreView>()

        // width 0.5 and height 0.25 set the view's size, and x 0.1 and y 0.2 set its left and top
        // margins, each truncated to whole pixels. A 1080-pixel screen width gives a width of 540
        // and a left margin of 108.
        Game.call("openRecognitionCamera", """{"width":0.5,"height":0.25,"x":0.1,"y":0.2}""")
        Game.idle(50)
        val metrics = DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }
        val params = previews().single().layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf((metrics.widthPixels * 0.5f).toInt(), (metrics.heightPixels * 0.25f).toInt(),
            (metrics.widthPixels * 0.1f).toInt(), (metrics.heightPixels * 0.2f).toInt()),
            listOf(params.width, params.height, params.leftMargin, params.topMargin))

        // Going to the background destroys the surface; coming back creates it again.
        val holder = shadowOf(previews().single()).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceDestroyed(holder); it.surfaceCreated(holder) }
        Game.call("takePicture", "{}")
        // The reading carries the joined text and the full result tree, from block to line to
        // word, each word with its location.
        val reading = JSONObject(Game.await("window.air.takePictureCallBack(").substringAfter('(').dropLast(1))
        assertEquals("HELLO WORLD\nGOOD BOOK", reading.getString("text"))
        val word = reading.getJSONObject("result").getJSONObject("data").getJSONArray("block").getJSONObject(0)
            .getJSONArray("line").getJSONObject(0).getJSONArray("word").getJSONObject(0)
        assertEquals("HELLO", word.getString("word"))
        // An x under 100 for the first word's top_left corner puts it near the left edge of the
        // picture.
        assertTrue(word.getJSONObject("location").getJSONObject("top_left").getInt("x") < 100)

        Game.call("closeRecognitionCamera", "{}")
        Game.idle(50)
        // Removing the view destroys its surface; closing again finds nothing left to remove.
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        Game.call("closeRecognitionCamera", "{}")
        Game.idle(50)
        // No preview remains after the second close.
        assertEquals(0, previews().size)
    }
}
