/*
 * Opens camera 1 on the main thread and sends its preview frames through a
 * TextRecognitionProcessor. It also lays a full-screen GraphicOverlay over the activity. camera,
 * processor and overlay are set and cleared only inside posts to the main handler, so opens and
 * closes take effect in the order they are called. closeMlkit undoes open: it detaches the preview
 * callback, stops and releases the camera, stops the processor and removes the overlay. A
 * recognition failure or a camera that cannot open is only logged.
 */
package com.brimeria.mlkit

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.brimeria.mlkit.textdetector.TextRecognitionProcessor
import com.brimeria.mlkit.textdetector.TextRecognizerCallback
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * Handwriting recognition: the front camera's preview frames go to ML Kit's Latin text recogniser,
 * and the text of each result to the callback. Open and close may be called from any thread; the
 * work runs on the main thread.
 */
object Mlkit {
    private const val TAG = "Mlkit"
    private const val FRONT_CAMERA = 1
    private val mainHandler = Handler(Looper.getMainLooper())
    private var camera: Camera? = null
    private var processor: TextRecognitionProcessor? = null
    private var overlay: GraphicOverlay? = null

    fun initMlkitContent(activity: Activity) {
        MlKitContext.initializeIfNeeded(activity.applicationContext)
    }

    fun openMlkit(context: Context, activity: Activity, callback: MlkitCallback) {
        mainHandler.post {
            val processor = TextRecognitionProcessor(context, TextRecognizerOptions.DEFAULT_OPTIONS,
                object : TextRecognizerCallback {
                    override fun onSuccess(text: Text) = callback.mlkitCallback(text.text)

                    override fun onFailure(e: Exception) {
                        Log.e(TAG, "text recognition failed", e)
                    }
                })
            // The overlay is added before the camera opens, so it stays on screen even if the
            // camera fails to start.
            val overlay = GraphicOverlay(context, null)
            activity.addContentView(overlay, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Both are stored before the camera opens, so closeMlkit can stop and remove them even
            // when opening the camera throws.
            this.processor = processor
            this.overlay = overlay
            try {
                val camera = Camera.open(FRONT_CAMERA)
                this.camera = camera
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(FRONT_CAMERA, info)
                // The preview size is read once, so every frame is passed with these dimensions
                // and with the camera's orientation as its rotation.
                val size = camera.parameters.previewSize
                // A SurfaceTexture gives the preview a target without showing it on screen; the
                // legacy camera needs a target set before startPreview.
                camera.setPreviewTexture(SurfaceTexture(0))
                camera.setPreviewCallback { data, _ ->
                    processor.processByteArray(data, size.width, size.height, info.orientation, overlay)
                }
                camera.startPreview()
            } catch (e: Exception) {
                Log.e(TAG, "front camera could not start", e)
            }
        }
    }

    fun closeMlkit() {
        mainHandler.post {
            camera?.apply {
                // The callback is removed first, so no frame reaches the processor while the
                // camera stops or after the processor is stopped.
                setPreviewCallback(null)
                stopPreview()
                release()
            }
            camera = null
            processor?.stop()
            processor = null
            // The overlay is removed from whatever parent holds it; if it has no parent, nothing
            // is removed.
            overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
            overlay = null
        }
    }
}
