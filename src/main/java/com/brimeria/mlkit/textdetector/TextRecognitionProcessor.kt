/*
 * Runs ML Kit text recognition on each image passed to detectInImage and forwards the outcome to
 * the supplied callback. The recognizer is built once from the given options and is closed in
 * stop, so the processor cannot be reused after stopping. On success the Text goes to the callback
 * first and is then drawn on the overlay as a TextGraphic. On failure only the callback is told,
 * and nothing is drawn.
 */
package com.brimeria.mlkit.textdetector

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import com.brimeria.mlkit.GraphicOverlay
import com.brimeria.mlkit.PreferenceUtils
import com.brimeria.mlkit.VisionProcessorBase

/** Processor for text recognition. */
class TextRecognitionProcessor (
    private val context: Context,
    textRecognizerOptions: TextRecognizerOptionsInterface,
    private val textRecognizerCallback: TextRecognizerCallback
    ) : VisionProcessorBase<Text>(context) {

  private val textRecognizer: TextRecognizer = TextRecognition.getClient(textRecognizerOptions)
  /**
   * Read once at construction, so changing the preference later has no effect on this processor;
   * only a new instance picks it up.
   */
  private val shouldGroupRecognizedTextInBlocks: Boolean =
      PreferenceUtils.shouldGroupRecognizedTextInBlocks(context)

  override fun stop() {
    super.stop()
    // Runs after the base stop, and the recognizer must not be used once closed.
    textRecognizer.close()
  }

  override fun detectInImage(image: InputImage): Task<Text> {
    // Returns the asynchronous task at once, and its result arrives later through onSuccess or
    // onFailure.
    return textRecognizer.process(image)
  }

  override  fun onSuccess(
      text: Text,
      graphicOverlay: GraphicOverlay
  ) {
    Log.d(TAG, "On-device Text detection successful")
    this.textRecognizerCallback.onSuccess(text)
    graphicOverlay.add(TextGraphic(graphicOverlay, text, shouldGroupRecognizedTextInBlocks))
  }

  override  fun onFailure(e: Exception) {
    textRecognizerCallback.onFailure(e)
  }

  companion object {

    private const val TAG = "TextRecProcessor"
  }
}
