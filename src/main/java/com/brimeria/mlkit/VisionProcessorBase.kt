package com.brimeria.mlkit

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

/**
 * Hands camera frames to a detector, one at a time: frames that come while one is in work are
 * dropped. A success clears the overlay before the result draws on it.
 */
abstract class VisionProcessorBase<T>(context: Context) {
    private var isProcessing = false
    private var isShutdown = false

    /** Takes one NV21 preview frame. */
    fun processByteArray(data: ByteArray, width: Int, height: Int, rotation: Int, graphicOverlay: GraphicOverlay) {
        if (isProcessing || isShutdown) return
        isProcessing = true
        val image = InputImage.fromByteArray(data, width, height, rotation, InputImage.IMAGE_FORMAT_NV21)
        Log.d(TAG, "detecting in a ${image.width}x${image.height} image of format ${image.format}")
        detectInImage(image)
            .addOnSuccessListener { results ->
                graphicOverlay.clear()
                onSuccess(results, graphicOverlay)
            }
            .addOnFailureListener { onFailure(it) }
            .addOnCompleteListener { isProcessing = false }
    }

    open fun stop() {
        isShutdown = true
    }

    abstract fun detectInImage(image: InputImage): Task<T>

    abstract fun onSuccess(results: T, graphicOverlay: GraphicOverlay)

    abstract fun onFailure(e: Exception)

    companion object {
        private const val TAG = "VisionProcessorBase"
    }
}
