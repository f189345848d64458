/*
 * Handles a close request from the web page's script: an interrupting close first notifies the
 * activity's event listener, then the container closes after its animation.
 */
package com.rentezo.ui.custom

import com.landaren.platform.account.sdk.webview.IWebJSCallback

class PorteWebActivityOnCreateClosure3(
    val activity: PorteWebActivity,
    val contentView: PorteWebContainerView
) : IWebJSCallback
{
  override fun onClose(interrupt: Boolean)
  {
    if (interrupt)
    {
      activity.eventListener?.onCloseButtonClick()
    }
    contentView.closeAfterAnimation(PorteWebActivityOnCreateOnCloseClosure3x1(this))
  }
}
