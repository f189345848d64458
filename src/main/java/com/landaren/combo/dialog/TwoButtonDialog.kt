package com.landaren.combo.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.landaren.combo.views.TwoButtonDialogView
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * A dialog showing TwoButtonDialogView: the tips and two buttons, whose clicks go to the listener.
 * The view is built at construction, before onCreate, so it is ready for setContentView.
 */
class TwoButtonDialog(
    activity: Activity,
    listener: OnClickListener,
    title: String?,
    tips: String?,
    leftText: String?,
    rightText: String?
) : AlertDialog(activity) {

    interface OnClickListener {
        fun onLeftButtonClick()
        fun onRightButtonClick()
    }

    @JvmField
    val mLayout: TwoButtonDialogView =
        TwoButtonDialogView(activity, title.orEmpty(), tips.orEmpty(), leftText.orEmpty(), rightText.orEmpty())

    init {
        mLayout.setOnClickListener(object : TwoButtonDialogView.OnClickListener {
            override fun onLeftButtonClick() = listener.onLeftButtonClick()
            override fun onRightButtonClick() = listener.onRightButtonClick()
        })
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
