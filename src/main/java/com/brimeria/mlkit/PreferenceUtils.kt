/*
 * Reads, from a boolean key in the default shared preferences, whether recognised text should be
 * grouped in blocks rather than lines.
 */
package com.brimeria.mlkit

import android.content.Context
import android.preference.PreferenceManager

object PreferenceUtils {
    private const val GROUP_RECOGNIZED_TEXT_IN_BLOCKS = "group_recognized_text_in_blocks"

    /** Off unless the default shared preferences say otherwise. */
    fun shouldGroupRecognizedTextInBlocks(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GROUP_RECOGNIZED_TEXT_IN_BLOCKS, false)
}
