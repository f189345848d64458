/*
 * Binds the event to an Activity kept in a mutable field. close posts closeActivity to that
 * activity's UI thread and clears the field. closeUI is overridden so that it does not remove the
 * event from UIStack; that removal happens in onDestroyed, when the activity reports its
 * destruction. startActivity tags the intent with the interface id before launching it.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent

@Open
abstract class BaseActivityComboUIEvent<T : IUILifecycle>(interfaceId: String) : AbstractComboUIEvent<T>(interfaceId) {

    private var activity: Activity? = null

    fun getActivity(): Activity? {
        return activity
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    abstract fun closeActivity(activity: Activity)

    /**
     * The activity is captured as act before the field is cleared, so the posted closeActivity
     * still receives the instance.
     */
    override fun close() {
        activity?.let { act ->
            act.runOnUiThread {
                closeActivity(act)
            }
        }
        activity = null
    }

    /**
     * 当接到进行销毁的回调时候会执行该动作
     */
    override fun closeUI() {
        // No UIStack removal happens here; onDestroyed does it.
        getLifecyclePresenter().onDestroy()
        close()
    }

    /**
     * 界面销毁时回调
     */
    override fun onDestroyed() {
        if (getLifecyclePresenter().needTraceUIStack()) {
            com.landaRen.support.utils.LogUtils.i("UIStack log remove $interfaceId")
            UIStack.remove(this)
        }
        getActivityLikeListener()?.onDestroyed()
    }

    fun startActivity(context: Context?, intent: Intent) {
        if (context != null) {
            // The started activity receives the interface id under the "interface_id" extra.
            intent.putExtra("interface_id", interfaceId)
            context.startActivity(intent)
        } else {
            // With a null context, the error is logged and nothing is started.
            com.landaRen.support.utils.LogUtils.e("can not show ${intent.component?.className} because of null context")
        }
    }
}
