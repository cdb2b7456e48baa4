package com.brimeria.mlkit

/** Gets the text of each recognition result. */
interface MlkitCallback {
    fun mlkitCallback(result: String)
}
