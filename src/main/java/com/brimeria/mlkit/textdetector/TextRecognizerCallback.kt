/*
 * Contract for receiving recognized text, or the exception that stopped recognition.
 */
package com.brimeria.mlkit.textdetector

import com.google.mlkit.vision.text.Text

interface TextRecognizerCallback {
    fun onSuccess(text: Text)
    fun onFailure(e: Exception)
}
