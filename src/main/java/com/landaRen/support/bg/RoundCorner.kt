package com.landaRen.support.bg

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * A rounded-rectangle background: filled with a colour, or (radius, stroke width, stroke colour)
 * an outline on a clear fill.
 */
open class RoundCorner : GradientDrawable {

    constructor(color: Int, radius: Int) : super() {
        setColor(color)
        cornerRadius = radius.toFloat()
    }

    constructor(radius: Int, strokeWidth: Int, strokeColor: Int) : super() {
        setColor(Color.TRANSPARENT)
        setStroke(strokeWidth, strokeColor)
        cornerRadius = radius.toFloat()
    }
}
