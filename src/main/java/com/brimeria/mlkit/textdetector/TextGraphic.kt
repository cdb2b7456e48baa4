/*
 * Draws an ML Kit Text result in green on the overlay canvas: a 4-pixel outline around each part,
 * with the part's text at the outline's top-left corner.
 */
package com.brimeria.mlkit.textdetector

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.brimeria.mlkit.GraphicOverlay
import com.google.mlkit.vision.text.Text

/** Draws the box and text of each block, or of each line when not grouped in blocks. */
class TextGraphic(
    overlay: GraphicOverlay,
    private val text: Text,
    private val shouldGroupTextInBlocks: Boolean
) : GraphicOverlay.Graphic(overlay) {
    private val rectPaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private val textPaint = Paint().apply {
        color = Color.GREEN
        textSize = 36f
    }

    override fun draw(canvas: Canvas) {
        // Each part pairs a bounding box with its text. Without grouping, every line of every
        // block becomes its own part, so one block of two lines gives two parts.
        val parts = if (shouldGroupTextInBlocks) {
            text.textBlocks.map { it.boundingBox to it.text }
        } else {
            text.textBlocks.flatMap { block -> block.lines.map { it.boundingBox to it.text } }
        }
        for ((box, part) in parts) {
            // Parts with no bounding box are skipped.
            if (box == null) continue
            canvas.drawRect(box, rectPaint)
            // drawText places the baseline at the y value given, so the text sits just above the
            // top edge of the box.
            canvas.drawText(part, box.left.toFloat(), box.top.toFloat(), textPaint)
        }
    }
}
