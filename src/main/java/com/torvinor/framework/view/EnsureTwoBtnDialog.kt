/*
 * Shows a full-screen dialog built around an EnsureTwoBtnLayout with a notice and two buttons. The
 * layout's button callbacks forward to this dialog's replaceable callbacks, and a back press fires
 * cancelCallback. canBackCancel decides whether back can dismiss the dialog.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.torvinor.support.base.utils.WindowUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils

class EnsureTwoBtnDialog(
    activity: Activity?,
    notice: String,
    leftBtn: String,
    rightBtn: String,
    private val canBackCancel : Boolean = false
) : AlertDialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen) {


    var leftCallback = {}
    var rightCallback = {}
    var cancelCallback = {}

    /**
     * Throws if activity is null; the layout gets the application context.
     */
    var mLayout = EnsureTwoBtnLayout(activity!!.applicationContext, notice, leftBtn, rightBtn)

    init {
        // These lambdas read the properties at click time, so callbacks assigned after
        // construction still take effect.
        mLayout.leftCallback = { leftCallback.invoke() }
        mLayout.rightCallback = { rightCallback.invoke() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        if (canBackCancel){
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        }else{
            setCancelable(false)
        }

        window!!.let {
            WindowUtils.onWindowCreate(it)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelCallback.invoke()
    }

    private fun getPx(px: Int) = ScreenUtils.getDesignPx(context, px.toFloat())
}
