/*
 * Shows a landscape picture notice inside a dialog. init stores the url, uniwebview string, ids
 * and two callbacks, then createContentView builds a dimmed full-screen layout holding the
 * Glide-loaded image and a close button anchored to its top-right corner. init must run first,
 * because image loading reads the lateinit url and uniwebview. Once the image arrives, the view is
 * shrunk to fit the screen and the close button is resized with it. Image clicks forward the
 * uniwebview string through InvokeNotify and log a report through NoticeH5Log, while close and
 * background taps dismiss the dialog.
 */
package com.torvinor.module.notice.view

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaren.combo.framework.InvokeNotify

class NoticePicLandscapeView internal constructor(private val activity: Activity, private val dialog: Dialog) :
    RelativeLayout(activity), INoticePicView {

    private var noticeImageView: ImageView? = null

    private var mode: Int? = null

    private lateinit var url: String

    private lateinit var uniwebview: String

    private var dialogId: Int? = null

    /**
     * Receives true once the image is ready and false when Glide fails to load it.
     */
    private var onLoadResult: ((result: Boolean) -> Unit)? = null

    private var closeImage: ImageView? = null

    /**
     * Receives true for close-button and background taps, and false when an image click with a
     * gamegoto target closes the dialog.
     */
    private var closeListener: ((isCloseBtn: Boolean) -> Unit)? = null

    override fun startTimer() {
        // Delegates to the interface's empty default, so no timer is started.
        super.startTimer()
    }

    override fun init(
        url: String,
        uniwebview: String,
        id: Int,
        mode: Int,
        previewCountdown: Int,
        onLoadResult: (result: Boolean) -> Unit,
        closeListener: (isCloseBtn: Boolean) -> Unit
    ) {
        // Only stores the values; nothing is loaded until createContentView runs.
        this.url = url
        this.uniwebview = uniwebview
        this.dialogId = id
        this.mode = mode
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    override fun createContentView(): View {
        val relativeLayout = RelativeLayout(activity.applicationContext)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Semi-transparent black backdrop; tapping it is treated the same as the close button.
        relativeLayout.setBackgroundColor(0xb2000000.toInt())
        relativeLayout.setOnClickListener {
            closeListener?.invoke(true)
            dialog.dismiss()
        }
        // The image view is built before the close button, but the resize runnable is posted, so
        // closeImage is normally set by the time it runs; it is still null-checked there.
        noticeImageView = createImageView()
        relativeLayout.addView(noticeImageView!!)
        relativeLayout.addView(createCloseView())
        return relativeLayout
    }

    private fun createImageView(): ImageView {
        val imageView = ImageView(activity)
        // The fixed id lets the close button's ALIGN_END and ALIGN_TOP rules anchor to this view.
        imageView.id = ID_CONTENT
        val params = LayoutParams(
            getPx(1200),
            getPx(562)
        )
        params.addRule(CENTER_IN_PARENT)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        Glide.with(activity.applicationContext).load(url).into(object : SimpleTarget<Drawable?>() {
            override fun onResourceReady(resource: Drawable, glideAnimation: Transition<in Drawable?>?) {
                ComboLog.d("onResourceReady:" + resource?.intrinsicWidth + "|" + resource?.intrinsicHeight)
                if (resource is GifDrawable) {
                    resource.setLoopCount(GifDrawable.LOOP_FOREVER);
                    resource.start()
                }
                resource?.let {
                    // Only when the design width exceeds 0.8984 of the screen width is the view
                    // shrunk; otherwise it keeps its design size and the close button is left as
                    // built.
                    imageView.post(Runnable {
                        val imageParams = imageView.layoutParams
                        //锁定宽度、按比例变换高度, 宽度不超过屏幕宽度的0.8984
                        if (imageParams.width > ScreenUtils.getScreenWidth(activity.applicationContext) * 0.8984f) {
                            imageParams.width =
                                (ScreenUtils.getScreenWidth(activity.applicationContext) * 0.8984f).toInt()
                            // params and imageParams are the same object, so this uses the width
                            // just clamped. Example: a 2000x1000 screen gives width 1796 and
                            // height 844; 844 exceeds 750, so the height becomes 750 and the width
                            // 1597.
                            imageParams.height = (params.width * 0.47f).toInt()

                            //横屏最大高度不超过屏幕高度的0.75
                            if (imageParams.height > ScreenUtils.getScreenHeight(activity.applicationContext) * 0.75f) {
                                imageParams.height =
                                    (ScreenUtils.getScreenHeight(activity.applicationContext) * 0.75f).toInt()
                                imageParams.width = (imageParams.height * 2.13f).toInt()
                            }

                            imageView.layoutParams = imageParams
                            imageView.requestLayout()

                            //联动关闭按钮
                            if (closeImage?.layoutParams != null) {

                                // The close button becomes 5% of the image width and stays square;
                                // with width 1597 it is 79 px, with 6 px top and end margins.
                                closeImage?.layoutParams?.width = (imageParams.width * 0.05f).toInt()
                                closeImage?.layoutParams?.height = closeImage?.layoutParams!!.width

                                val closeParams = closeImage?.layoutParams as LayoutParams
                                //约束：与图片右上角对齐
                                (closeParams).setMargins(
                                    0, (imageParams.width * 0.0042f).toInt(),
                                    (imageParams.width * 0.0042f).toInt(),
                                    0
                                );
                                closeImage?.requestLayout()
                            }
                        }
                    })
                }
                // The drawable is set right away; the posted runnable changes only layout params.
                imageView.setImageDrawable(resource)

                // The success callback and the download-finished report both run only when
                // onLoadResult is set, which init does.
                onLoadResult?.let {
                    it.invoke(true)

                    val map = hashMapOf<String, String>()
                    map["pic_dialog_id"] = dialogId.toString()
                    map["pic_dialog_mode"] = mode.toString()
                    map["pic_dialog_image_url"] = url
                    map["pic_dialog_uni"] = uniwebview
                    NoticeH5Log.h5Report(
                        "notice_pic_download_finished",
                        map
                    )
                }

            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // On failure only false is sent; no report is logged.
                onLoadResult?.invoke(false)
            }

        })
        imageView.setOnClickListener {
            // Every click forwards the uniwebview string. Only a gamegoto target also closes the
            // dialog, sending false to closeListener and a notice_pic_close notify before
            // dismissing. The click report is logged either way.
            InvokeNotify.notify("uniwebview", uniwebview)
            if (uniwebview.startsWith("uniwebview://gamegoto")) {
                closeListener?.invoke(false)
                InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
                dialog.dismiss()
            }
            val map = hashMapOf<String, String>()
            map["pic_dialog_id"] = dialogId.toString()
            map["pic_dialog_mode"] = mode.toString()
            map["pic_dialog_image_url"] = url
            map["pic_dialog_uni"] = uniwebview
            NoticeH5Log.h5Report(
                "notice_pic_click",
                map
            )
        }
        return imageView
    }

    private fun createCloseView(): ImageView {
        val imageView = ImageView(activity)
        closeImage = imageView
        val params = LayoutParams(
            getPx(60),
            getPx(60)
        )
        // Pins the button to the image's top-right corner through ID_CONTENT.
        params.addRule(ALIGN_END, ID_CONTENT)
        params.addRule(ALIGN_TOP, ID_CONTENT)
        params.setMargins(0, getPx(5), getPx(5), 0)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.setImageDrawable(
            DrawableUtils.getDrawable(
                imageView.context,
                "sdk/img/popimage_close_default.png",
                getPx(60),
                getPx(60)
            )
        )
        imageView.setOnClickListener {
            closeListener?.invoke(true)
            dialog.dismiss()
        }
        return imageView
    }

    override fun imageView(): ImageView {
        // Throws if createContentView has not run yet.
        return noticeImageView!!
    }


    /**
     * Every size and margin here goes through ScreenUtils.getDesignPx with the activity.
     */
    private fun getPx(dp: Int) =  ScreenUtils.getDesignPx(activity, dp)

    companion object {
        const val ID_CONTENT = 1
    }

    override fun onBackPressed(): Boolean {
        // Always returns true, without dismissing the dialog or calling closeListener.
        return true
    }

    override fun showSafeInsetHeight(height: Int) {
        // pass
    }

}
