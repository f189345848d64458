package com.torvinor.support.base.view

import android.content.Context
import android.graphics.text.LineBreaker
import android.text.Layout
import android.widget.TextView

/**
 * A text view for notices and tips in mixed scripts: lines are filled to the edge and broken
 * between any characters that fit, without hyphens, so Chinese and Latin text wrap alike.
 */
class WordWrapTextView(context: Context) : TextView(context) {
    init {
        breakStrategy = LineBreaker.BREAK_STRATEGY_SIMPLE
        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
    }
}
