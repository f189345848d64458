/*
 * Links an activity to a replaceable UI event whose key is the "interface_id" intent extra, and
 * forwards activity callbacks to that event. onCreate reads the id, caches the event's elements
 * manager for findElementById, and binds the activity to the event through checkActivity. Later
 * callbacks look the event up again through getBaseActivityComboUIEvent and act only when it is a
 * BaseActivityComboUIEvent. Each method first asks the shared runtimeDirector whether its own
 * index (0 to 8) is redirected; if so, the call and its arguments are handed over and the local
 * body is skipped.
 */
package com.torvinor.support.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class BaseUIEventActivity : BaseActivity() {
    /**
     * Key read from the launching intent in onCreate. It stays null when the extra is absent, and
     * then every event lookup below yields null.
     */
    @JvmField
    var interfaceId: String? = null

    /**
     * Set only when interfaceId is non-empty, so it stays null for a missing or empty extra.
     */
    @JvmField
    var elementsManager: IElementsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A redirect returns before super.onCreate, so none of the steps below run on that path.
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(0)) {
                runner.invocationDispatch(0, this, *arrayOf(savedInstanceState))
                return
            }
        }
        super.onCreate(savedInstanceState)

        // If the activity is already finishing after the base onCreate, no id is read and no event
        // is bound.
        if (isFinishing) return

        interfaceId = intent.getStringExtra("interface_id")
        // TextUtils.isEmpty is true for both null and "", so an empty extra leaves elementsManager
        // null while interfaceId holds "".
        if (!TextUtils.isEmpty(interfaceId)) {
            elementsManager = ReplaceableUIManager.getInterfaceEvent(interfaceId!!).elementsManager()
        }
        // This must come after interfaceId is assigned, because checkActivity resolves the event
        // from it.
        checkActivity()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(1)) {
                runner.invocationDispatch(1, this, *arrayOf(requestCode, resultCode, data))
                return
            }
        }
        // The event is resolved again on every callback instead of being cached. A missing or
        // differently typed event makes this a no-op, and super.onActivityResult is not called
        // here.
        val baseEvent = getBaseActivityComboUIEvent()
        baseEvent?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(2)) {
                runner.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // super.onDestroy runs first, and only then is the event told it was destroyed.
        super.onDestroy()
        val baseEvent = getBaseActivityComboUIEvent()
        baseEvent?.onDestroyed()
    }

    override fun onBackPressed() {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(3)) {
                runner.invocationDispatch(3, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // super.onBackPressed is not called, so back handling rests entirely with the event; with
        // no event this method does nothing more.
        val baseEvent = getBaseActivityComboUIEvent()
        baseEvent?.onBackPressed()
    }

    override fun onBackInvoked() {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(4)) {
                runner.invocationDispatch(4, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // This goes to the same event handler as onBackPressed, under its own redirect index 4.
        val baseEvent = getBaseActivityComboUIEvent()
        baseEvent?.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(5)) {
                runner.invocationDispatch(5, this, *arrayOf(hasFocus))
                return
            }
        }
        super.onWindowFocusChanged(hasFocus)
        // The flags are applied each time the window gains focus; losing focus leaves them
        // untouched.
        if (hasFocus) {
            // These flags hide the status and navigation bars, lay content out behind them, and
            // keep the immersive mode sticky.
            val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
            window.decorView.systemUiVisibility = uiOptions
        }
    }

    fun findElementById(elementId: String): ComboElement? {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(6)) {
                // The dispatched result is cast to ComboElement?, so the redirect must return that
                // type or null.
                return runner.invocationDispatch(6, this, *arrayOf(elementId)) as ComboElement?
            }
        }
        // This returns null when no elements manager was set in onCreate.
        return elementsManager?.getElement(elementId)
    }

    /**
     * Returns the event registered under interfaceId only when it is a BaseActivityComboUIEvent.
     * Any other event type, or a null id, gives null.
     */
    private fun getBaseActivityComboUIEvent(): BaseActivityComboUIEvent<*>? {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(7)) {
                return runner.invocationDispatch(7, this, *ArrayHelper.EMPTY) as BaseActivityComboUIEvent<*>?
            }
        }
        var baseEvent: BaseActivityComboUIEvent<*>? = null
        // Only null is tested here, not emptiness as in onCreate, so an id of "" still reaches
        // getInterfaceEvent.
        if (interfaceId != null) {
            val event = ReplaceableUIManager.getInterfaceEvent(interfaceId!!)
            if (event is BaseActivityComboUIEvent<*>) {
                baseEvent = event
            }
        }
        return baseEvent
    }

    private fun checkActivity() {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(8)) {
                runner.invocationDispatch(8, this, *ArrayHelper.EMPTY)
                return
            }
        }
        val baseEvent = getBaseActivityComboUIEvent()
        // For a null event, the first test (null != this) is true but the second is false, so
        // nothing is set. For an event already bound to this activity, the first test is false.
        // Only an event bound elsewhere or unbound gets this activity.
        if (baseEvent?.getActivity() != this && baseEvent != null) {
            baseEvent.setActivity(this)
        }
    }

    companion object {
        // 热修复运行时注入，非空时可将方法调用重定向到补丁
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
