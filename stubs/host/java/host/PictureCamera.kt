/*
 * Device stand-in: Robolectric's camera hands takePicture an empty JPEG; this one hands it the JPEG
 * of the picture it was given, as the camera would see it. Like the device, it refuses a released
 * camera's calls.
 */
package host

import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

@Implements(Camera::class)
class PictureCamera : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        check(!isReleased) { "Method called after release()" }
        shutter?.onShutter()
        jpeg?.onPictureTaken(picture, camera)
    }

    @Implementation
    override fun stopPreview() {
        check(!isReleased) { "Method called after release()" }
        super.stopPreview()
    }

    companion object {
        var picture = ByteArray(0)
    }
}
