/*
 * Robolectric tests of the handwriting bridge. Before each test, cameras are added, the activity
 * launches and openOsmoHandwritingMlkit runs. The private camera, processor and overlay fields of
 * Mlkit are read by reflection to feed a preview frame, inject a recognition result and check what
 * close frees.
 */
package com.brimeria.mlkit

import android.hardware.Camera
import com.brimeria.mlkit.textdetector.TextRecognitionProcessor
import com.google.mlkit.vision.text.Text
import host.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MlkitTest {
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(name: String): T = Mlkit::class.java.getDeclaredField(name).apply { isAccessible = true }.get(Mlkit) as T

    @Before
    fun open() {
        Game.addCameras()
        Game.launch(JSONObject("""{"bondleUrl":"http://cdn.example/b"}"""))
        Game.call("openOsmoHandwritingMlkit", "{}")
        Game.idle(50)
    }

    @Test
    fun aCameraFrameReachesTheRecogniserAsAnNv21ImageOfItsSize() {
        // 640 × 480 pixels at 1.5 bytes per pixel is the size of one NV21 frame; format 17 in the
        // log is InputImage.IMAGE_FORMAT_NV21.
        shadowOf(field<Camera>("camera")).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        assertEquals(listOf("detecting in a 640x480 image of format 17"), ShadowLog.getLogsForTag("VisionProcessorBase").map { it.msg })
    }

    @Test
    fun aRecognisedTextReachesJs() {
        // Calling onSuccess directly skips the recogniser; the expected JS string shows the
        // newline escaped inside the quoted argument.
        field<TextRecognitionProcessor>("processor").onSuccess(Text("hello\nworld", emptyList<Any>()), field("overlay"))
        assertEquals("window.air.osmoHandwritingMlkitCallback(\"hello\\nworld\")", Game.await("window.air.osmo"))
    }

    @Test
    fun closeFreesTheCameraAndRemovesTheOverlay() {
        val camera = field<Camera>("camera")
        val overlay = field<GraphicOverlay>("overlay")
        Game.call("closeOsmoHandwritingMlkit", "{}")
        Game.idle(50)
        assertTrue(shadowOf(camera).isReleased)
        assertNull(overlay.parent)
    }
}
