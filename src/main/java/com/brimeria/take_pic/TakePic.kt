/*
 * Shows a live preview from camera index 1 in a SurfaceView laid over the activity, and captures a
 * still on request. The capture writes the JPEG to the external cache, mirrors it horizontally,
 * overwrites the same file with the mirrored copy and then reports that path. init must run before
 * takePicture or removePreview, because both use lateinit fields that init sets. The camera field
 * is shared with the inner view, which releases the camera when its surface is destroyed and
 * reopens it when the surface comes back.
 */
package com.brimeria.take_pic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class TakePic () {
    private val TAG = "TakePic"
    private lateinit var mSurfaceView:SurfacePreView
    lateinit private var takePicCallback: TakePicCallback
    private var mCamera: Camera? = null
    private lateinit var activity: AppCompatActivity

    /**
     * The four floats are fractions of the screen in pixels: on a 1080 by 1920 display, width 0.5
     * gives 540 px and y 0.25 gives a top margin of 480 px.
     */
    fun init(takePicCallback: TakePicCallback,
             activity: AppCompatActivity,
             width: Float,
             height: Float,
             x: Float,
             y: Float,
    ) {
        this.takePicCallback = takePicCallback
        this.activity = activity
        val metrics= DisplayMetrics()
        this.activity.windowManager.defaultDisplay.getMetrics(metrics)
        try
        {
            // If opening fails, the error is only printed and mCamera stays null, so the preview
            // stays blank and takePicture does nothing.
            mCamera= Camera.open(1)
        }
        catch(e: Exception)
        {
            e.printStackTrace()

        }
        mSurfaceView= SurfacePreView(activity)
        val params = FrameLayout.LayoutParams(
            (metrics.widthPixels * width).toInt(), (metrics.heightPixels * height).toInt()
        )
        params.leftMargin = (metrics.widthPixels*x).toInt()
        params.topMargin = (metrics.heightPixels*y).toInt()
        // The camera preview starts only later, in surfaceCreated, once the view's surface exists.
        this.activity.addContentView(mSurfaceView,params)
    }

    // Inner, so the view and TakePic share one camera field: what one releases, the other sees.
    inner class SurfacePreView(context: Context): SurfaceView(context),
        SurfaceHolder.Callback
    {
        private val mHolder: SurfaceHolder = getHolder()
        // Set when surfaceDestroyed releases the camera, so that surfaceCreated opens it again.
        private var released = false

        init
        {
            mHolder.addCallback(this)
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }

        override fun surfaceCreated(holder: SurfaceHolder)
        {
            try
            {
                // On the first surface the camera opened in init is used; the camera is reopened
                // only after surfaceDestroyed has released it.
                if (released) mCamera = Camera.open(1)
                // The camera may be missing if it could not be opened
                mCamera?.setPreviewDisplay(mHolder)
                mCamera?.startPreview()

            }
            catch (e: Exception)
            {
                // Releasing and nulling the camera here makes every later null check skip it.
                mCamera?.release()
                mCamera = null

                e.printStackTrace()
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder)
        {
            if (mCamera != null)
            {
                mCamera?.stopPreview()
                mCamera?.release()
                mCamera = null
                released = true
            }

        }

        // Left empty, so the preview is not restarted or resized when the surface changes size.
        override fun surfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        )
        {

        }


    }
    fun getBitmapFromByte(bytes: ByteArray?): Bitmap? {
        if (bytes != null) {
            // Returns null both for null input and for bytes that BitmapFactory cannot decode.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        return null
    }
    fun takePicture() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        val handler = Handler()
        handler.postDelayed(Runnable {
            // Checked when the delayed runnable runs, 500 ms later, so a removePreview in between
            // makes the capture a no-op.
            if (this.mCamera != null) {
                // The two nulls skip the shutter and raw callbacks, and the lambda receives the
                // JPEG bytes.
                this.mCamera!!.takePicture(
                    null,
                    null
                ) { bs, camera ->
                    try {
                        // The fixed name means each capture overwrites the previous one.
                        val file = File(this.activity.externalCacheDir?.path, "CameraX00000.jpg")
                        FileOutputStream(file).use { fos -> fos.write(bs) }
                        val bitmap = BitmapFactory.decodeFile(file.path)
                        saveImageToGallery(convert(bitmap))
                        // By this point saveImageToGallery has overwritten the file with the
                        // mirrored image, so the reported path holds the flipped version.
                        this.takePicCallback.onFinished(file.path)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }, 500)

    }

    /**
     * After this runs, surfaceDestroyed finds mCamera null and does not release the camera a
     * second time.
     */
    fun removePreview() {
        if (this.mCamera != null) {
            this.mCamera!!.stopPreview()
            this.mCamera!!.release()
            this.mCamera = null
        }
        // After removal the view has no parent, so a second call has nothing to remove.
        val vg = this.mSurfaceView.parent as? ViewGroup
        vg?.removeView(this.mSurfaceView)
    }

    /**
     * Writes at JPEG quality 100 to the same cache file that takePicture wrote, replacing it.
     * Failures are only logged, and the caller still reports success.
     */
    private fun saveImageToGallery(bmp: Bitmap) {
        // 首先保存图片
        val file = File(this.activity.externalCacheDir?.path  + "/CameraX00000.jpg")
        try {
            Log.e(TAG, "开始保存图片")
            FileOutputStream(file).use { fos ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Log.e(TAG, "保存图片失败:$e")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "保存图片失败:$e")
        }
    }

    private fun convert(b: Bitmap): Bitmap {
        val width = b.width
        val height = b.height
        val matrix = Matrix()
        matrix.postScale(-1f, 1f) // 镜像水平翻转
        // The matrix is applied over the whole bitmap, so the size stays the same and column 0
        // ends up at column width − 1.
        return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true)
    }
}
