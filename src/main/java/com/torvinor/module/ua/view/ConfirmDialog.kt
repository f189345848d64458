/*
 * Shows the confirm layout in an AlertDialog. onCreate first sizes the window and sets immersive
 * system UI flags, then attaches a new ConfirmLayout as the content.
 */
package com.torvinor.module.ua.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.torvinor.support.base.utils.WindowUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils

internal class ConfirmDialog(context: Context) : AlertDialog(context) {

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window?.apply {
      WindowUtils.onWindowCreate(this)
      setLayout(ScreenUtils.getDesignPx(context, 560f), ViewGroup.LayoutParams.WRAP_CONTENT)
      // Hides the status and navigation bars and lets content lay out behind them; immersive mode
      // keeps the bars hidden until the user swipes.
      decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    setContentView(ConfirmLayout(context))
  }
}
