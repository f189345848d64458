/*
 * Shows a floating button over the current activity. When the button is tapped, it opens the
 * stored back URI as a VIEW intent and then removes itself. initConfig must run first: it builds
 * the view with an event callback, creates the lifecycle proxy with this controller, and starts
 * the auto-hide timer. attachNewActivity then moves the single view instance into each new
 * activity's decor view. Touch down pauses the timer and touch up restarts it. cancel, reached by
 * tap, scroll-hide or timeout, makes every later view event a no-op and detaches the view.
 */
package com.landaren.sdk.hoyolink.internal.floatview.control

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.landaren.sdk.hoyolink.internal.floatview.lifecycle.ApplicationLifecycleProxy
import com.landaren.sdk.hoyolink.internal.floatview.view.FloatViewAbove13
import com.landaren.sdk.hoyolink.internal.floatview.view.IFloatViewEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class FloatViewControlImpl {
    /**
     * Seconds before the timer in startCountDown calls cancel; the unit comes from
     * TimeUnit.SECONDS there.
     */
    private val hideFloatViewTimeUnit = 10L       // 自动隐藏的时间
    private var floatHideDisposable: Disposable? = null         // 悬浮窗自动隐藏的事件
    private var mFloatView: FloatViewAbove13? = null  // round面板
    var mAppLifecycleProxy: ApplicationLifecycleProxy? = null    // 生命周期监听
        private set
    private var mBackUri: Uri? = null
    /**
     * Set by cancel and never cleared, not even by initConfig, so this instance ignores view
     * events for the rest of its life.
     */
    private var finishEventListen = false   // jump 后就接收不到事件了

    fun initConfig(activity: Activity, buttonText: String, backUri: Uri, buttonTextColor: String?, buttonBGColor: String?) {
        this.mBackUri = backUri

        this.mFloatView = FloatViewAbove13(activity,
                buttonText,
                buttonBGColor,
                buttonTextColor,
                object : IFloatViewEvent {
                    override fun onTouchDown() {   // 按下时暂停自动隐藏
                        if (finishEventListen) return
                        stopCountDown()
                    }

                    override fun onTouchUp() {  // 抬起时重新开始自动隐藏倒计时
                        if (finishEventListen) return
                        startCountDown()
                    }

                    // Order matters: the jump reads the top activity from the proxy, and cancel
                    // releases and nulls that proxy.
                    override fun onSingleTap() {
                        if (finishEventListen) return
                        jumpToOtherApp()
                        cancel()
                    }

                    override fun onScrollHide() {
                        if (finishEventListen) return
                        cancel()
                    }
                })
        // This proxy is the only source of the activity that jumpToOtherApp starts from.
        this.mAppLifecycleProxy = ApplicationLifecycleProxy(this)

        startCountDown()
    }

    /**
     * 每次创建activity的时候都需要调用
     * mFloatView 没有父布局时直接放上去
     * 父布局不是当前 activity 的 decorView 时，先从旧的父布局撤离，再放进新的 activity
     */
    fun attachNewActivity(activity: Activity) {
        // The identity check on the decor view avoids adding the same view twice, since Android
        // rejects addView for a view that already has a parent.
        if (this.mFloatView?.parent == null) {
            Log.d("HoYoLink", "attachNewActivity parent == null:" + activity)
            doAttach(activity)
        } else {
            if (this.mFloatView?.parent === activity.window?.decorView) {
                Log.d("HoYoLink", "attachNewActivity parent ===")
                return
            } else if (this.mFloatView?.parent !== activity.window.decorView) {
                Log.d("HoYoLink", "attachNewActivity parent !==")
                detachFromOldParent()
                doAttach(activity)
            }
        }
    }

    /**
     * 执行放置显示
     */
    private fun doAttach(activity: Activity) {

        try {
            // 更新 activity
            mFloatView?.updateActivity(activity)

            // A decor view that is not a FrameLayout is skipped silently, leaving the view
            // detached even though updateActivity already ran.
            val decorView = activity.window.decorView as? FrameLayout ?: return


            decorView.addView(mFloatView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } catch (exp: Exception) {
            Log.e("HoYoLink", "doAttach exception:$exp")
        }
    }

    /**
     * 从之前的 activity 撤离
     */
    private fun detachFromOldParent() {

        try {
            mFloatView?.let {
                Log.d("HoYoLink", "detachFromOldParent")
                (it.parent as? FrameLayout)?.removeView(it)
            }
        } catch (exp: Exception) {
            Log.e("HoYoLink", "detachFromOldParent exception:$exp")
        }
    }

    /**
     * 启动跳转
     */
    fun jumpToOtherApp() {
        try {
            mBackUri?.let {
                val intent = Intent("android.intent.action.VIEW", it)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If the proxy or its top activity is null, nothing starts and nothing is logged;
                // a launch failure is logged below and onSingleTap still cancels.
                mAppLifecycleProxy?.getTopActivity()?.get()?.startActivity(intent)
            }

        } catch (e: Exception) {
            Log.w("HoYoLink", "jumpToOtherApp error:$e")
        }
    }

    /**
     * Repeat calls are harmless, because each step tolerates a null proxy, a disposed timer or a
     * view with no parent.
     */
    fun cancel() {
        finishEventListen = true
        mAppLifecycleProxy?.releaseTopActivity()
        mAppLifecycleProxy = null
        // 悬浮球remove
        floatHideDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        detachFromOldParent()
    }

    fun stopCountDown() {
        floatHideDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

    }

    /**
     * Disposing the old timer first keeps only one pending hide, so an earlier timer cannot fire
     * during a later touch.
     */
    fun startCountDown() {
        // 先 dispose
        floatHideDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // 再重新出发
        floatHideDisposable = Observable.timer(hideFloatViewTimeUnit, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    cancel()
                }
    }
}
