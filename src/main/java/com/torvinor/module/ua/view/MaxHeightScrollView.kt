/*
 * Caps the scroll view's measured height at maxHeight pixels by replacing the incoming height spec
 * with AT_MOST maxHeight. Shorter content wraps, and taller content scrolls.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.widget.ScrollView
import com.torvinor.framework.utils.ComboLog

internal class MaxHeightScrollView(context: Context, val maxHeight: Int) :
  ScrollView(context) {

  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // If building the new spec throws, the original spec from the parent is used.
    var mheightMeasureSpec: Int = heightMeasureSpec
    try {
      mheightMeasureSpec =
        MeasureSpec.makeMeasureSpec(
          maxHeight,
          MeasureSpec.AT_MOST
        )
    } catch (error: Exception) {
      ComboLog.d("MaxHeightScrollView", error)
    }
    super.onMeasure(widthMeasureSpec, mheightMeasureSpec)
  }
}
