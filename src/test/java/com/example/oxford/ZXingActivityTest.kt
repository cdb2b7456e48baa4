/*
 * Tests ZXingActivity under Robolectric by driving the scan view's camera preview callback or the
 * back button, then checking that the activity finishes with the expected result code and qrcode
 * extra.
 */
package com.example.oxford

import android.hardware.Camera
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import host.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZXingActivityTest {
    /** A 640x480 NV21 frame that shows the QR code of text. */
    private fun frame(text: String): ByteArray {
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // The first 640*480 bytes are the luma plane, set to white; the chroma half after it is
        // set to neutral.
        val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) -1 else -128 }
        // Each dark module becomes black luma, offset (640-400)/2=120 across and (480-400)/2=40
        // down to centre the code.
        for (y in 0 until 400) for (x in 0 until 400) if (code[x, y]) frame[(y + 40) * 640 + x + 120] = 0
        return frame
    }

    private fun assertResult(activity: ZXingActivity, qrcode: String) {
        assertTrue(activity.isFinishing)
        assertEquals(10000, shadowOf(activity).resultCode)
        assertEquals(qrcode, shadowOf(activity).resultIntent.getStringExtra("qrcode"))
    }

    @Test
    fun aQrCodeInAPreviewFrameIsReturned() {
        Game.addCameras()
        val activity = Robolectric.setupActivity(ZXingActivity::class.java)
        val view = activity.findViewById<QRCodeView>(R.id.zxing_view)
        // The view keeps its camera private, so reflection fetches it to fire preview frames.
        val camera = QRCodeView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(view) as Camera
        // An all-black frame holds no code, so the activity keeps scanning.
        shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        assertTrue(!activity.isFinishing)
        shadowOf(camera).invokePreviewCallback(frame("class-42"))
        assertResult(activity, "class-42")
    }

    @Test
    fun aCameraThatCantOpenGivesAnEmptyQrcode() {
        // No cameras are registered here, so startCamera finds no back camera and reports the open
        // error.
        assertResult(Robolectric.setupActivity(ZXingActivity::class.java), "")
    }

    @Test
    fun backFinishes() {
        Game.addCameras()
        val activity = Robolectric.setupActivity(ZXingActivity::class.java)
        activity.findViewById<TextView>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }
}
