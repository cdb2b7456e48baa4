/*
 * Receives the file path of the captured, mirrored picture once TakePic has written it.
 */
package com.brimeria.take_pic

interface TakePicCallback {
    fun onFinished(filePath: String)
}
