package com.landaren.combo.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.landaren.combo.views.OneButtonDialogView

/**
 * A dialog with a message and one button, whose click goes to the listener.
 */
class OneButtonDialog(
    activity: Activity,
    listener: OneButtonDialogView.OnClickListener,
    text: String?,
    button: String?
) : AlertDialog(activity) {
    private val mLayout = OneButtonDialogView(activity, listener, text, button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
