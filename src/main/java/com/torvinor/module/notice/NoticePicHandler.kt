/*
 * Fetches popup picture announcements from a server, builds a NoticePicDialog for each eligible
 * entry, and later shows the ready ones one at a time. downloadPic rebuilds dialogs and then calls
 * the caller's callback. showPopImage, posted to the main handler, copies the dialogs whose
 * isReady is true into readyDialogs and starts the chain. Each dialog's close listener removes it
 * and may show the next one. onAppBackground and onResume hide and re-show whichever dialog is
 * currently marked as displayed.
 */
package com.torvinor.module.notice

import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.PicRootEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import org.json.JSONObject

/**
 * Private constructor: the single instance is created by PicHolder and reached through
 * getInstance.
 */
class NoticePicHandler private constructor() {
    @Volatile
    private var dialogs: ArrayList<NoticePicDialog> = arrayListOf()

    /**
     * Order matters, because getHead returns the first key inserted, which is the next dialog to
     * show. The value is false while the dialog waits and true once showNextImage displays it.
     */
    private val readyDialogs: LinkedHashMap<NoticePicDialog, Boolean> = LinkedHashMap()

    var isOpen = false

    /**
     * Show markers for today. Entries with mode 3 whose marker is already here are skipped.
     */
    var todayPicShow: MutableSet<String> = mutableSetOf()

    fun downloadPic(callback: () -> Unit) {
        // Reloaded before each request so the filter below uses the current day's set.
        todayPicShow = NoticeUtils.getTodaySet(ComboApplication.getContext())
        ComboNetClient.default().requestWithUrlId("checkPopImages")
        .withRequestConfig {
            it.queries(
                "game" to SDKInfo.game(),
                "game_biz" to SDKInfo.gameBiz(),
                "region" to ComboInternal.accountChannelInternal().getServerId(),
                "platform" to "android",
                "bundle_id" to ComboApplication.getContext().applicationInfo.packageName,
                "lang" to NoticeModule.language,
                "uid" to NoticeUtils.getUid(),
                "level" to NoticeUtils.getLevel()
            )
            return@withRequestConfig ComboNetClient.fullCommonHeader(it)
        }.enqueue(
            object : ComboResponseCallback<PicRootEntity>() {

                override fun onSuccess(data: PicRootEntity?) {
                    // Clears the previous result so repeated downloads do not stack dialogs. On
                    // failure the old list is kept.
                    dialogs.clear()
                    data?.list?.forEach {
                        // An entry is kept unless it is mode 3 and already shown today. An empty
                        // img always drops it.
                        if (!(it.mode == 3
                                && todayPicShow.contains(NoticeUtils.getPicShowValue(it.id)))
                            && !TextUtils.isEmpty(it.img)
                        ) {
                            // Example: previewTimeUnix "0" with previewTimeDelta 5 gives delay 0.
                            // Both values must be positive for the delta to be used.
                            val delay = if (it.previewTimeUnix.toIntSafely() > 0
                                && it.previewTimeDelta > 0
                            ) {
                                it.previewTimeDelta
                            } else 0
                            dialogs.add(
                                NoticePicDialog(
                                    SDKConfig.getInstance().activity,
                                    it.img,
                                    it.url, it.id, it.mode, delay
                                ) { _, _ ->
                                }
                            )
                        }
                    }
                    // Runs after dialogs is rebuilt. onFailure calls it too, so the caller always
                    // continues.
                    callback()
                }

                override fun onFailure(code: Int, throwable: Throwable) {
                    ComboLog.w(
                        "request picture announcement " + code
                                + " , " + throwable.message
                    )
                    callback()
                }

            }
        )

    }

    fun setPicSwitch(isOpen: Boolean) {
        this.isOpen = isOpen
    }

    fun showPopImage(withAnimate: Boolean = false): Boolean {
        // With nothing downloaded, sends the close notification at once and returns false.
        if (dialogs.isEmpty()) {
            InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
            return false
        }
        // Readiness is checked later, when the runnable runs. The method can return true even if
        // no dialog is ready, in which case showNextImage sends the close notification.
        NoticeHandler.getInstance().mMainHandler.post(object : Runnable {
            override fun run() {
                readyDialogs.clear()
                dialogs.forEach {
                    if (it.isReady) {
                        readyDialogs.put(it, false)
                    }
                }
                showNextImage()
                // Targets the same head dialog that showNextImage has just displayed.
                if (withAnimate && readyDialogs.isNotEmpty()) {
                    readyDialogs.getHead().showWithAnimator()
                }
            }

        })
        return true
    }
    /**
     * Reports the picture id to the server. Both outcomes are only logged.
     */
    fun consumeAlertPic(id: Int) {
        ComboNetClient.default().requestWithUrlId("consumePopImage")
            .withRequestConfig {
                it.queries(
                    "game" to SDKInfo.game(),
                    "game_biz" to SDKInfo.gameBiz(),
                    "region" to ComboInternal.accountChannelInternal().getServerId(),
                    "platform" to "android",
                    "bundle_id" to ComboApplication.getContext().applicationInfo.packageName,
                    "lang" to NoticeModule.language,
                    "pic_id" to id.toString(),
                    "uid" to NoticeUtils.getUid(),
                    "level" to NoticeUtils.getLevel()
                )
                ComboNetClient.fullCommonHeader(it)
            }
            .enqueue(
            object : ComboResponseCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    ComboLog.i("picture announcement consume id $id success")
                }

                override fun onFailure(code: Int, throwable: Throwable) {
                    ComboLog.w("request picture announcement error with:$code ${throwable.message}")
                }

            }
        )

    }

    /**
     * Only dialogs marked true are hidden. They stay in the map so onResume can show them again.
     */
    fun onAppBackground() {
        readyDialogs.forEach {
            if (it.value) {
                ComboLog.d("hide:$it")
                it.key.hide()
            }
        }
    }

    fun onResume () {
        readyDialogs.forEach {
            ComboLog.d("is showing : ${it.key.isShowing()}")
            if (it.value) {
                ComboLog.d("show:$it")
                // Each re-show is posted to the main handler with show(false), unlike the
                // show(true) used in showNextImage.
                NoticeHandler.getInstance().mMainHandler.post(object : Runnable {
                    override fun run() {
                        it.key.show(false)
                    }
                })
            }
        }
    }

    private fun showNextImage() {

        // An empty map ends the chain with the same close notification that showPopImage sends.
        if (readyDialogs.size == 0) {
            ComboLog.i("展示完毕")
            InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
            return
        }
        val dialog = readyDialogs.getHead()
        try {
            // The closed dialog is removed from both collections. The next image is shown only
            // when the listener's argument is true.
            dialog.setCloseListener {
                if (readyDialogs.isNotEmpty())
                {
                    readyDialogs.remove(dialog)
                    dialogs.remove(dialog)
                }
                ComboLog.d("dialog size:${dialogs.size}, ready dialog size:${readyDialogs.size}")
                if (it) {
                    showNextImage()
                }
            }
            // Putting an existing key only updates its value in a LinkedHashMap, so the dialog
            // stays at the head.
            readyDialogs.put(dialog, true)
            val json = JSONObject();
            json.put("mode", dialog.mode)
            json.put("id", dialog.id)
            // The "img" key carries the dialog's url field.
            json.put("img", dialog.url)
            InvokeNotify.notify("notice_pop_image", json.toString())
            dialog.show(true)
            return
        } catch (e: Exception) {
            ComboLog.e("show next image error", e)
            readyDialogs.remove(dialog)
            showNextImage()
        }
    }

    companion object {
        /**
         * PicHolder.holder is created on first access to the PicHolder object.
         */
        private val instance: NoticePicHandler = PicHolder.holder

        fun getInstance(): NoticePicHandler {
            return instance
        }
    }

    object PicHolder {
        val holder = NoticePicHandler()
    }
}
