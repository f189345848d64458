/*
 * Shows a downloaded picture in the notice image view once loading succeeds, and reports whether
 * it loaded. Animated GIFs are set to loop forever and started. A one-shot layout listener then
 * sizes the view: it takes the full screen width, keeps the picture's aspect ratio and caps the
 * height to the parent's height minus two margins. It also places the picture a little above the
 * vertical centre. Success invokes the portrait's onLoadResult with true and sends a
 * download-finished report; failure invokes it with false.
 */
package com.torvinor.module.notice.view

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class NoticePicPortraitViewCreateNoticeImageClosure(private val portrait: NoticePicPortraitView, private val imageView: PicImageView) :
    SimpleTarget<Drawable>() {

    companion object {
        var m__m: RuntimeDirector? = null
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // When a RuntimeDirector is installed and reports a redirect for this index, the call and
        // its arguments are handed to it and the local body is skipped.
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(
                0, this, *arrayOf(
                    resource,
                    transition
                )
            )
            return Unit
        }
        ComboLog.d("onResourceReady:" + resource?.intrinsicWidth + "|" + resource?.intrinsicHeight)
        if (resource is GifDrawable) {
            resource.setLoopCount(GifDrawable.LOOP_FOREVER)
            resource.start()

        }
        // The drawable is shown at once; only its size and position wait for the next layout pass.
        imageView.setImageDrawable(resource)

        // Built here and registered with the view tree observer below
        val globalListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (m__m != null && m__m!!.isRedirect(0)) {
                    m__m!!.invocationDispatch(0, this, ArrayHelper.EMPTY)
                    return Unit
                }
                val layoutParams = imageView.layoutParams as RelativeLayout.LayoutParams

                // Fallback height used when the drawable has zero intrinsic width, which avoids
                // dividing by zero below.
                var imageHeight = layoutParams.width
                val screenHeight = (imageView.parent as ViewGroup).height

                if (resource != null && resource.intrinsicWidth != 0) {
                    // Example: screen width 1080 and a 500x1000 picture give 1080*1000/500 = 2160.
                    // With a parent height of 1920 and a margin of 40 px, the cap is 1840, so the
                    // height becomes 1840 and the picture is cropped.
                    imageHeight = ScreenUtils.getScreenWidth(portrait.context) * resource.intrinsicHeight / resource.intrinsicWidth
                    if (imageHeight > screenHeight - portrait.getPx(NoticePicPortraitView.MARGIN) * 2) {
                        imageHeight = screenHeight - portrait.getPx(NoticePicPortraitView.MARGIN) * 2
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }


                // Half of the leftover space minus 5% of the parent height. With the numbers
                // above: (1920-1840)>>1 - 96 = -56, which the clamp below raises to 40.
                var topMargin = (screenHeight - imageHeight).shr(1) - (screenHeight * 0.05).toInt()

                if (topMargin < portrait.getPx(NoticePicPortraitView.MARGIN)) {
                    topMargin = portrait.getPx(NoticePicPortraitView.MARGIN)
                }
                layoutParams.topMargin = topMargin
                layoutParams.height = imageHeight
                imageView.layoutParams = layoutParams

                // Removing the listener keeps it to one run; otherwise every later layout,
                // including the one requested next, would recompute and reassign the params.
                imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                imageView.requestLayout()
            }
        }
        imageView.viewTreeObserver.addOnGlobalLayoutListener(globalListener)
        // The success callback and the report are both skipped when no onLoadResult is set.
        portrait.onLoadResult?.let { onLoadResult ->
            onLoadResult.invoke(true)
            NoticeH5Log.h5Report("notice_pic_download_finished", hashMapOf<String, Any?>().also {
                it["pic_dialog_id"] = portrait.id.toString()
                it["pic_dialog_mode"] = portrait.mode.toString()
                it["pic_dialog_image_url"] = portrait.url
                it["pic_dialog_uni"] = portrait.uniwebview
            })
        }
    }

    /**
     * A failure only notifies the callback; no report is sent.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        portrait.onLoadResult?.invoke(false)
    }

}
