/*
 * Turns a no-argument callback into a click listener and ignores the clicked view.
 */
package com.torvinor.module.ua.view

import android.view.View

internal class OverseaProtocolLayoutCreateFormatTextHyperLinkTextClosure (
  private val callback: () -> Unit,
  ) : View.OnClickListener {

  override fun onClick(v: View?) {
    callback()
  }
}
