/*
 * Click listener that closes the given EnsureTipsDialog when the view it is attached to is
 * clicked.
 */
package com.torvinor.module.platform

import android.view.View
import com.torvinor.framework.view.EnsureTipsDialog

class CreateOrderDismissListener(private val notice: EnsureTipsDialog) :
        View.OnClickListener {
    override fun onClick(view: View?) {
        notice.dismiss()
    }
}
