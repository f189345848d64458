/*
 * Defines an abstract base for a platform integration that a game calls for startup, account,
 * payment, community pages, role events and Activity lifecycle callbacks. Subclasses must
 * implement init, exit, logout, their two type getters and pay. Every other method is open and has
 * a default: it logs its own name through ComboLog, returns a fixed value such as an empty string,
 * -1 or null, or, for getAiData, reports null to the callback. Before running that default, each
 * open method reads the shared companion field m__m. If the field is set and isRedirect answers
 * true for that method's own index, the method hands the call and its arguments to
 * invocationDispatch and skips its body. The indices run from 0 to 42, one per open method, and
 * the index is what identifies the method to the director, so renumbering one changes which
 * redirect it follows.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.GameData
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * The annotation only produces compiler warnings for users of this class and does not change how
 * any method here runs.
 */
@Deprecated("废弃，使用CNChannelPlatform")
abstract class PlatformTemp {

    /**
     * Abstract members have no redirect check, so subclasses supply them and they always run
     * directly.
     */
    abstract fun init()

    /**
     * Exit and logout each come as a type query plus an action; nothing in this class reads the
     * type values.
     */
    abstract fun getExitType(): Int
    abstract fun exit()

    abstract fun getLogoutType(): Int
    abstract fun logout()

    open fun attachBaseContext(context: Context) {
        // The field is read once into a local so that the null check, isRedirect and
        // invocationDispatch all act on the same director, even if m__m is reassigned between
        // them.
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            // When redirected, the default log is skipped, and any value the director returns is
            // dropped because the method returns Unit.
            director.invocationDispatch(0, this, context)
            return
        }
        ComboLog.i("attachBaseContext")
    }
    open fun appOnCreate(app: Application) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, app)
            return
        }
        ComboLog.i("appOnCreate")
    }
    open fun setEnv(env: String) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, env)
            return
        }
        ComboLog.i("setEnv")
    }
    open fun setGameResType(type: String?) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, type)
            return
        }
        ComboLog.i("setGameResType")
    }

    open fun getAccountName() : String {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            // String is a non-null type, so a director that returns null or another type makes
            // this cast throw; the Boolean and Int casts below follow the same rule.
            return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
        }
        ComboLog.i("getAccountName")
        // The default account name is an empty string, not null.
        return ""
    }

    open fun getQrRawData() :Map<String,Any>{
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            // The generic cast is checked only as Map at runtime, so wrong key or value types
            // surface later, where entries are read.
            return director.invocationDispatch(5, this, *ArrayHelper.EMPTY) as Map<String, Any>
        }
        ComboLog.i("getQrRawData")
        // A new HashMap is built on each call, so a caller may modify it without affecting later
        // calls.
        return HashMap()
    }

    open fun getAiData(callback: PlatformSimpleCallback<Map<String, @JvmSuppressWildcards Any>, @JvmSuppressWildcards Any>) {
        val director = m__m
        // This method uses index 7 while getAiTime below uses 6, so indices are tied to each
        // method rather than to declaration order.
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, callback)
            return
        }
        // Without a director, the callback completes at once on the calling thread with a null
        // result, so callbacks must accept null success data.
        callback.onSuccess(null)
    }

    open fun getAiTime() : Int{
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Int
        }
        // Unlike most defaults, this one returns -1 without logging.
        return -1
    }

    open fun getCreateOrderSpecialInfo() :Map<String,Any>?{
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            // The cast is nullable, so a director may return null, which matches the default.
            return director.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Map<String, Any>?
        }
        return null
    }

    /**
     * Every argument is nullable, so implementations must handle any mix of missing values.
     */
    abstract fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expand: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        goodsPlat: String?,
        bizMeta: String?,
        gameData: GameData?
    )

    open fun exitGame() {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            director.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("exitGame")
    }
    /**
     * The has* queries default to false and each open* method only logs, so a caller that checks
     * the query first opens nothing unless a subclass or the director steps in.
     */
    open fun hasForum():Boolean{
        val director = m__m
        if (director != null && director.isRedirect(10)) {
            return director.invocationDispatch(10, this, *ArrayHelper.EMPTY) as Boolean
        }
        ComboLog.i("hasForm")
        return false
    }
    open fun openForum(){
        val director = m__m
        if (director != null && director.isRedirect(11)) {
            director.invocationDispatch(11, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("openForum")
    }
    open fun hasUserCenter():Boolean{
        val director = m__m
        if (director != null && director.isRedirect(12)) {
            return director.invocationDispatch(12, this, *ArrayHelper.EMPTY) as Boolean
        }
        ComboLog.i("hasUserCenter")
        return false
    }
    open fun openUserCenter(){
        val director = m__m
        if (director != null && director.isRedirect(13)) {
            director.invocationDispatch(13, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("openUserCenter")
    }
    open fun hasCustomerService():Boolean{
        val director = m__m
        if (director != null && director.isRedirect(14)) {
            return director.invocationDispatch(14, this, *ArrayHelper.EMPTY) as Boolean
        }
        ComboLog.i("hasCustomerService")
        return false
    }
    open fun openCustomerService(){
        val director = m__m
        if (director != null && director.isRedirect(15)) {
            director.invocationDispatch(15, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("openCustomerService")
    }

    /**
     * The GameData is interpolated into the log, so its toString decides what is written;
     * onCreateRole and onLevelUp log the same way.
     */
    open fun onEnterGame(data: GameData) {
        val director = m__m
        if (director != null && director.isRedirect(16)) {
            director.invocationDispatch(16, this, data)
            return
        }
        ComboLog.i("onEnterGame data:$data")
    }
    open fun onCreateRole(data: GameData) {
        val director = m__m
        if (director != null && director.isRedirect(17)) {
            director.invocationDispatch(17, this, data)
            return
        }
        ComboLog.i("onCreateRole data:$data")
    }
    open fun onLevelUp(data: GameData) {
        val director = m__m
        if (director != null && director.isRedirect(18)) {
            director.invocationDispatch(18, this, data)
            return
        }
        ComboLog.i("onLevelUp data:$data")
    }

    /**
     * The default is null, not an empty list, so callers must null-check before iterating.
     */
    open fun getCallFuncName(): List<String>? {
        val director = m__m
        if (director != null && director.isRedirect(19)) {
            return director.invocationDispatch(19, this, *ArrayHelper.EMPTY) as List<String>?
        }
        return null
    }

    /**
     * Argument-free methods such as this one pass ArrayHelper.EMPTY, so a redirect receives only
     * the index and the instance.
     */
    open fun onStart() {
        val director = m__m
        if (director != null && director.isRedirect(20)) {
            director.invocationDispatch(20, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onStart")
    }
    open fun onResume() {
        val director = m__m
        if (director != null && director.isRedirect(21)) {
            director.invocationDispatch(21, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onResume")
    }
    open fun onRestart() {
        val director = m__m
        if (director != null && director.isRedirect(22)) {
            director.invocationDispatch(22, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onRestart")
    }
    open fun onPause() {
        val director = m__m
        if (director != null && director.isRedirect(23)) {
            director.invocationDispatch(23, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onPause")
    }
    open fun onStop() {
        val director = m__m
        if (director != null && director.isRedirect(24)) {
            director.invocationDispatch(24, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onStop")
    }
    open fun onDestroy() {
        val director = m__m
        if (director != null && director.isRedirect(25)) {
            director.invocationDispatch(25, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onDestroy")
    }
    open fun onNewIntent(intent: Intent?) {
        val director = m__m
        if (director != null && director.isRedirect(26)) {
            director.invocationDispatch(26, this, intent)
            return
        }
        ComboLog.i("onNewIntent")
    }

    /**
     * permissions and grantResults may be null and are passed to the director as they are.
     */
    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        val director = m__m
        if (director != null && director.isRedirect(27)) {
            director.invocationDispatch(27, this, requestCode, permissions, grantResults)
            return
        }
        ComboLog.i("onRequestPermissionsResult")
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val director = m__m
        if (director != null && director.isRedirect(28)) {
            director.invocationDispatch(28, this, requestCode, resultCode, data)
            return
        }
        ComboLog.i("onActivityResult")
    }

    open fun onSaveInstanceState(outState: Bundle?) {
        val director = m__m
        if (director != null && director.isRedirect(29)) {
            director.invocationDispatch(29, this, outState)
            return
        }
        ComboLog.i("onSaveInstanceState")
    }

    open fun onConfigurationChanged(newConfig: Configuration?) {
        val director = m__m
        if (director != null && director.isRedirect(30)) {
            director.invocationDispatch(30, this, newConfig)
            return
        }
        ComboLog.i("onConfigurationChanged")
    }

    open fun onBackPressed(){
        val director = m__m
        if (director != null && director.isRedirect(31)) {
            director.invocationDispatch(31, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onBackPressed")
    }

    open fun onAppBackground() {
        val director = m__m
        if (director != null && director.isRedirect(32)) {
            director.invocationDispatch(32, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onAppBackground")
    }

    open fun onAppForward() {
        val director = m__m
        if (director != null && director.isRedirect(33)) {
            director.invocationDispatch(33, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onAppForward")
    }

    /**
     * This map form uses index 34 and the currency and data overload below uses 40, so each
     * overload is redirected independently.
     */
    open fun getProductList(paramMap: Map<String, Any>?) {
        val director = m__m
        if (director != null && director.isRedirect(34)) {
            director.invocationDispatch(34, this, paramMap)
            return
        }
        ComboLog.i("getProductList")
    }
    open fun getLoadUserAgreementResult(paramMap: Map<String, Any?>?) {
        val director = m__m
        if (director != null && director.isRedirect(35)) {
            director.invocationDispatch(35, this, paramMap)
            return
        }
        ComboLog.i("getLoadUserAgreementResult paramMap $paramMap")
    }

    open fun guardian(){
        val director = m__m
        if (director != null && director.isRedirect(36)) {
            director.invocationDispatch(36, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("guardian")
    }
    open fun realName(){
        val director = m__m
        if (director != null && director.isRedirect(37)) {
            director.invocationDispatch(37, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("realName")
    }
    open fun bind(){
        val director = m__m
        if (director != null && director.isRedirect(38)) {
            director.invocationDispatch(38, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("bind")
    }
    /**
     * As with getAccountName, the default is an empty string, and a redirect must return a
     * non-null String.
     */
    open fun getBindState() : String{
        val director = m__m
        if (director != null && director.isRedirect(39)) {
            return director.invocationDispatch(39, this, *ArrayHelper.EMPTY) as String
        }
        ComboLog.i("getBindState")
        return ""
    }

    open fun getProductList(currency: String?, data: String?) {
        val director = m__m
        if (director != null && director.isRedirect(40)) {
            director.invocationDispatch(40, this, currency, data)
            return
        }
        ComboLog.i("getProductList currency:$currency, data:$data")
    }

    open fun setProducts(data: String?) {
        val director = m__m
        if (director != null && director.isRedirect(41)) {
            director.invocationDispatch(41, this, data)
            return
        }
        ComboLog.i("setProducts data:$data")
    }

    open fun showPromotionalMessage() {
        val director = m__m
        if (director != null && director.isRedirect(42)) {
            director.invocationDispatch(42, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("showPromotionalMessage")
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
