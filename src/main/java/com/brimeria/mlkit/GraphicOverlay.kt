/*
 * Keeps a list of Graphic objects that callers add or clear from any thread. Each change requests
 * a redraw through postInvalidate, and onDraw draws every graphic in the order it was added.
 */
package com.brimeria.mlkit

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/** A view that draws the graphics added to it over the camera's picture. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Locked on every access, so an add or clear cannot change the list while onDraw walks through
     * it.
     */
    private val graphics = ArrayList<Graphic>()

    abstract class Graphic(protected val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas)
    }

    fun clear() {
        synchronized(graphics) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        synchronized(graphics) { graphics.add(graphic) }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(graphics) { graphics.forEach { it.draw(canvas) } }
    }
}
