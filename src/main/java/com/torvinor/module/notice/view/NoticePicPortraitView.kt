/*
 * Builds the portrait picture-notice layout shown inside a dialog. It has a full-screen tinted
 * root holding a centered content area with a 320:519 ratio, the Glide-loaded picture at the top,
 * a do-not-disturb-today toggle when mode is 3, and a countdown line under the picture. init
 * stores the link data and callbacks and must run before createContentView, since url and
 * uniwebview are lateinit; startTimer adds its text only once the content area exists. Every
 * method first asks runtimeDirector whether its own index is redirected; if so, it passes the call
 * and its arguments to invocationDispatch instead of running the body.
 */
package com.torvinor.module.notice.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torvinor.module.notice.NoticePicHandler
import com.torvinor.support.base.Icon
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.font.ComboFontManager.applyFont
import com.landaren.combo.font.ComboFontManager.createTypeface
import com.landaren.combo.font.ComboFontManager.getFontEntirePath
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.math.ceil

class NoticePicPortraitView constructor(
    private val activity: Activity,
    private val dialog: Dialog
) : RelativeLayout(activity),
    INoticePicView {

    companion object {
        /**
         * Shared by all instances; when it is null or isRedirect does not return true, each method
         * runs its own body.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        const val MARGIN = 80
        /**
         * Given to the picture view so the countdown text can use the BELOW rule against it within
         * the same content area.
         */
        const val ID_CONTENT = 2
    }

    /**
     * Read by Glide when the picture is built, so createContentView before init throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var url: String
    internal var id: Int? = null
    internal lateinit var uniwebview: String
    internal var mode: Int? = null
    /**
     * Seconds until the activity starts, counted from timestampWhenCreate; 0 or less means no
     * countdown line and no click blocking.
     */
    internal var previewCountdown = 0
    private var timestampWhenCreate = 0L
    internal var onLoadResult: ((Boolean) -> Unit)? = null
    private var closeListener: ((Boolean) -> Unit)? = null

    private var noticeImageView: ImageView? = null
    internal var noInterruptedImageView: PicImageView? = null
    /**
     * Guards callback so updateNoToday and closeListener run only while it is false.
     */
    private var isCallback = false

    /**
     * Filled by createScreenContentArea and read by the picture, toggle and countdown builders, so
     * that method has to run first.
     */
    private var mScreenAreaWidth: Int = 0
    private var mScreenAreaHeight: Int = 0
    private var mScreenContentArea: RelativeLayout? = null

    private var countDownTextViewBelowPic: View? = null

    //活动预约剩余时间
    private var countDownTimer: CountDownTimer? = null
    /**
     * Seconds left as first computed in createPreNoticeCount; internal so the timer object built
     * there can reach it, and the picture click checks it before acting.
     */
    internal var countDownLeft = 0L

    override fun init(
        url: String,
        uniwebview: String,
        id: Int,
        mode: Int,
        previewCountdown: Int,
        onLoadResult: (Boolean) -> Unit,
        closeListener: (Boolean) -> Unit
    ) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(
                0,
                this,
                url,
                uniwebview,
                id,
                mode,
                previewCountdown,
                onLoadResult,
                closeListener
            )
            return
        }

        this.url = url
        this.uniwebview = uniwebview
        this.id = id
        this.mode = mode
        this.previewCountdown = previewCountdown
        // Stored in whole seconds so createPreNoticeCount can subtract elapsed seconds directly.
        this.timestampWhenCreate = System.currentTimeMillis() / 1000
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    override fun createContentView(): View {
        if (runtimeDirector?.isRedirect(1) == true) {
            return runtimeDirector?.invocationDispatch(
                1,
                this,
                *ArrayHelper.EMPTY
            ) as View
        }

        // Built on the application context, with the content area added before the picture and
        // toggle, because those read the area sizes that createScreenContentArea sets.
        val contentView = RelativeLayout(activity.applicationContext)
        contentView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        contentView.setBackgroundColor(0xB2000000.toInt())

        mScreenContentArea = createScreenContentArea()
        contentView.addView(mScreenContentArea)
        noticeImageView = createNoticeImage()
        mScreenContentArea?.addView(noticeImageView)
        // Only mode 3 gets the toggle; in other modes noInterruptedImageView stays null, and
        // updateNoToday and the outside-tap check treat it as absent.
        if (mode == 3) {
            mScreenContentArea?.addView(createNoNotice())
        }
        return contentView
    }


    private fun createPreNoticeCount(): View? {
        if (runtimeDirector?.isRedirect(4) == true) {
            return runtimeDirector?.invocationDispatch(
                4,
                this,
                *ArrayHelper.EMPTY
            ) as View?
        }

        // Example: previewCountdown 120, init at second 1000, called at second 1030 gives 90
        // seconds left, a 90000 ms timer ticking every 1000 ms; 0 or less returns null, so no text
        // is added.
        val countLeft = previewCountdown - (System.currentTimeMillis() / 1000 - timestampWhenCreate)
        if (countLeft <= 0) {
            return null
        }
        return TextView(activity).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 30f).toFloat())
            setTextColor(Color.WHITE)
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(ALIGN_PARENT_LEFT)
                addRule(BELOW, ID_CONTENT)
                // Margins scale with the area: a 1080 by 1751 area gives topMargin 1751*20/519 =
                // 67 and leftMargin 0.075*1080 = 81.
                topMargin = (mScreenAreaHeight * 20f / 519f).toInt()
                leftMargin = (0.075 * mScreenAreaWidth).toInt()
            }
            gravity = Gravity.START
            setLayoutParams(layoutParams)
            maxWidth = (0.85 * mScreenAreaWidth).toInt()
            text = getCountDownText(countLeft)
            countDownLeft = countLeft

            // Cancels any earlier timer so two timers never update the same countdown.
            countDownTimer?.cancel()
            countDownTimer = NoticePicPortraitViewCreatePreNoticeCountClosure(
                this@NoticePicPortraitView,
                this,
                countDownLeft * 1000,
                1000L
            ).start()
            setOnClickListener(NoticePicPortraitViewCreatePreNoticeCountClosure2)

        }
    }

    private fun getCountDownText(countdownSeconds: Long): String {
        if (runtimeDirector?.isRedirect(5) == true) {
            return runtimeDirector?.invocationDispatch(5, this, countdownSeconds) as String
        }
        // Up to 3540 s shows rounded-up minutes (90 s gives 2), up to 259200 s shows rounded-up
        // hours (5000 s gives 2); anything longer shows days plus hours.
        return if (countdownSeconds <= 59 * 60) {
            "${ceil(countdownSeconds / 60.0f).toInt()}${MultiLangManager.getString("minute")}"
        } else if (countdownSeconds <= 60 * 60 * 72) {
            "${ceil(countdownSeconds / 3600.0f).toInt()}${MultiLangManager.getString("hour")}"
        } else {
            // Example: 300000 s gives day 3 and 40800 s left, ceil of 11.33 is 12, so 3 days 12
            // hours; a remainder that rounds up to 24 hours becomes the next whole day instead.
            val day = countdownSeconds / (3600 * 24)
            val leftHourFloat = ceil((countdownSeconds - day * 3600 * 24) / 3600.0f)
            if (leftHourFloat == 24f) {
                "${day + 1}${MultiLangManager.getString("day")}"
            } else {
                "$day${MultiLangManager.getString("day")}${leftHourFloat.toInt()}${MultiLangManager.getString("hour")}"
            }
        }.let {
            // The duration text is inserted into the localized activity_start_when pattern.
            StringUtils.safeFormat(MultiLangManager.getString("activity_start_when"), it)
        }
    }

    override fun startTimer() {
        if (runtimeDirector?.isRedirect(7) == true) {
            runtimeDirector?.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        // Runs only once: after a text view is added, later calls do nothing, and a null result
        // from createPreNoticeCount lets a later call try again.
        if (previewCountdown > 0 && countDownTextViewBelowPic == null) {
            countDownTextViewBelowPic = createPreNoticeCount()?.apply {
                val fontPath = getFontEntirePath(context)
                val typeface = createTypeface(context)
                applyFont(this, fontPath, typeface)
                mScreenContentArea?.addView(this)
            }
        }
    }

    private fun createScreenContentArea(): RelativeLayout {
        if (runtimeDirector?.isRedirect(2) == true) {
            return runtimeDirector?.invocationDispatch(
                2,
                this,
                *ArrayHelper.EMPTY
            ) as RelativeLayout
        }
        val screenWidth = ScreenUtils.getScreenWidth(activity)
        val screenHeight = ScreenUtils.getScreenHeight(activity)
        mScreenAreaWidth = screenWidth
        // Width-first fit: a 1080 by 1920 screen gives 1080/(320/519) = 1751 high, which fits, so
        // the area is 1080 by 1751.
        mScreenAreaHeight = (mScreenAreaWidth / (320f / 519)).toInt()
        // If too tall, height becomes 90% of the screen and width follows the ratio: on 1080 by
        // 1600, the height is 1440 and the width is 887.
        if (mScreenAreaHeight > screenHeight) {
            mScreenAreaHeight = (screenHeight * 0.9).toInt()
            mScreenAreaWidth = (mScreenAreaHeight * (320f / 519)).toInt()
        }

        return RelativeLayout(activity.applicationContext).apply {
            layoutParams = LayoutParams(
                mScreenAreaWidth,
                mScreenAreaHeight
            ).apply {
                addRule(CENTER_IN_PARENT)
            }
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun createNoNotice(): View {
        if (runtimeDirector?.isRedirect(6) == true) {
            return runtimeDirector?.invocationDispatch(
                6,
                this,
                *ArrayHelper.EMPTY
            ) as View
        }
        val noTipsLayout = LinearLayout(activity).apply {
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, getPx(48))
            layoutParams.addRule(ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(ALIGN_PARENT_LEFT)
            layoutParams.leftMargin = (mScreenAreaWidth * 0.075).toInt()
            setLayoutParams(layoutParams)
        }

        // Uses a selector drawable with default and pressed icons; its selected flag is the only
        // state that records whether the user opted out for today.
        noInterruptedImageView = PicImageView(activity).apply {
            val layoutParams = LinearLayout.LayoutParams(getPx(48), getPx(48))
            val selectorDrawable: Drawable = DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(activity, Icon.getIcon("popimage_no_disturb_default.png")),
                DrawableUtils.getDrawable(activity, Icon.getIcon("popimage_no_disturb_pressed.png"))
            )
            setImageDrawable(selectorDrawable)
            setLayoutParams(layoutParams)
        }

        // Tapping anywhere in the row flips the icon's selected flag, which updateNoToday reads
        // when the dialog closes.
        noTipsLayout.setOnClickListener {
            noInterruptedImageView?.apply {
                isSelected = !isSelected
            }
        }

        noTipsLayout.addView(noInterruptedImageView)

        val strokeTextView = StrokeTextView.create(
            activity, 16, 0x99ffffff.toInt(), MultiLangManager.getString("no_more_interruptions_today"),
            0xFF89888B.toInt(), getPx(4)
        )
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        strokeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 26f).toFloat())
        layoutParams.leftMargin = getPx(4)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        strokeTextView.layoutParams = layoutParams
        noTipsLayout.addView(strokeTextView)
        return noTipsLayout
    }

    private fun createNoticeImage(): ImageView {

        if (runtimeDirector?.isRedirect(3) == true) {
            return runtimeDirector?.invocationDispatch(
                3,
                this,
                *ArrayHelper.EMPTY
            ) as ImageView
        }

        return PicImageView(activity).apply {
            id = ID_CONTENT
            // The picture takes 400/519 of the area height, for example 1751*400/519 = 1349,
            // leaving room below it for the countdown and toggle.
            val height = mScreenAreaHeight * 400f / 519f
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt())
            layoutParams.addRule(ALIGN_PARENT_TOP)
            setLayoutParams(layoutParams)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Loads into a custom target built with this view and the picture rather than directly
            // into the ImageView.
            Glide.with(activity.applicationContext)
                .load(url)
                .into(NoticePicPortraitViewCreateNoticeImageClosure(this@NoticePicPortraitView, this))

            setOnClickListener {
                // While a countdown is running, a tap only shows the remaining time as a toast and
                // skips the link and the report.
                if (previewCountdown > 0 && countDownLeft > 0) {
                    ToastUtils.show(getCountDownText(countDownLeft))
                    return@setOnClickListener
                }
                InvokeNotify.notify("uniwebview", uniwebview)
                // Only links with this prefix also close the notice: callback(false), a close
                // notification and dismissal follow the link notification.
                if (uniwebview.startsWith("uniwebview://gamegoto")) {
                    callback(false)
                    InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
                    dialog.dismiss()
                }
                // Sent on every tap that gets past the countdown check, whether or not the dialog
                // was closed.
                NoticeH5Log.h5Report(
                    "notice_pic_click",
                    hashMapOf(
                        "pic_dialog_id" to "${this@NoticePicPortraitView.id}",
                        "pic_dialog_mode" to "${mode}",
                        "pic_dialog_image_url" to url,
                        "pic_dialog_uni" to uniwebview
                    )
                )
            }
        }
    }

    private fun createCloseImage(): ImageView {
        if (runtimeDirector?.isRedirect(8) == true) {
            return runtimeDirector?.invocationDispatch(
                8,
                this,
                *ArrayHelper.EMPTY
            ) as ImageView
        }
        return ImageView(activity).apply {
            // A 58 by 58 design-px button centered horizontally, 139 design px above the bottom;
            // tapping it dismisses and reports true.
            val layoutLayoutParams = LayoutParams(getPx(58), getPx(58))
            layoutParams = layoutLayoutParams
            layoutLayoutParams.addRule(CENTER_HORIZONTAL)
            layoutLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
            layoutLayoutParams.bottomMargin = getPx(139)
            layoutParams = layoutLayoutParams


            setBackgroundDrawable(
                DrawableUtils.getDrawable(
                    activity,
                    Icon.getIcon("popimage_close_default.png"),
                    getPx(58),
                    getPx(58)
                )
            )

            setOnClickListener {
                dialog.dismiss()
                callback(true)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (runtimeDirector?.isRedirect(9) == true) {
            return runtimeDirector?.invocationDispatch(
                9,
                this,
                event
            ) as Boolean
        }
        // Acts only on finger-up, using raw screen coordinates compared with the picture's
        // on-screen position.
        if (event.action == MotionEvent.ACTION_UP) {

            if (noticeImageView != null) {
                val imageLocation = IntArray(2)
                noticeImageView!!.getLocationOnScreen(imageLocation)
                val imageX = imageLocation[0].toFloat()
                val imageY = imageLocation[1].toFloat()
                // Below the picture counts as outside only past its bottom plus the toggle icon's
                // height when the toggle exists, so taps near the toggle do not close the dialog.
                val closeIfPopArea =
                    (noInterruptedImageView != null && event.rawY > imageY + noticeImageView!!.height + noInterruptedImageView!!.height) ||
                            (noInterruptedImageView == null && event.rawY > imageY + noticeImageView!!.height)

                // Left of, right of or above the picture also counts as outside.
                val closeClickLeft =
                    (event.rawX < imageX || event.rawX > imageX + noticeImageView!!.width || event.rawY < imageY)

                if (closeClickLeft || closeIfPopArea) {
                    dialog.dismiss()
                    callback(true)
                }
            } else {
                dialog.dismiss()
                callback(true)
            }
        }
        return false
    }

    /**
     *
     * 获取image view
     */
    override fun imageView(): ImageView {
        if (runtimeDirector?.isRedirect(12) == true) {
            return runtimeDirector?.invocationDispatch(
                12,
                this,
                *ArrayHelper.EMPTY
            ) as ImageView
        }
        // Throws NullPointerException if createContentView has not run yet.
        return noticeImageView!!
    }

    override fun onBackPressed(): Boolean {
        if (runtimeDirector?.isRedirect(10) == true) {
            return runtimeDirector?.invocationDispatch(
                10,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }
        // Locally always returns true, whatever state the view is in.
        return true
    }

    override fun showSafeInsetHeight(height: Int) {
        if (runtimeDirector?.isRedirect(11) == true) {
            runtimeDirector?.invocationDispatch(11, this, height)
            return
        }
    }


    private fun callback(close: Boolean) {
        if (runtimeDirector?.isRedirect(13) == true) {
            runtimeDirector?.invocationDispatch(13, this, close)
            return
        }
        // The timer is stopped on every close, even when the listener is not invoked.
        countDownTimer?.cancel()
        if (!isCallback) {
            updateNoToday()
            closeListener?.invoke(close)
        }
    }

    private fun updateNoToday() {
        if (runtimeDirector?.isRedirect(14) == true) {
            runtimeDirector?.invocationDispatch(14, this, *ArrayHelper.EMPTY)
            return
        }
        // Records only when the toggle exists and is selected and an id was given: the value from
        // NoticeUtils.getPicShowValue(id) is added to the handler's todayPicShow collection, which
        // is then passed to NoticeUtils.updateTodaySet.
        if (noInterruptedImageView?.isSelected == true && id != null) {
            val todaySet = NoticePicHandler.getInstance().todayPicShow
            todaySet.add(NoticeUtils.getPicShowValue(id!!))
            NoticeUtils.updateTodaySet(context, todaySet)
        }
    }

    internal fun getPx(data: Int): Int {
        if (runtimeDirector?.isRedirect(15) == true) {
            return runtimeDirector?.invocationDispatch(
                15,
                this,
                data
            ) as Int
        }
        // Converts a design-unit size to pixels for this activity's screen via
        // ScreenUtils.getDesignPx.
        return ScreenUtils.getDesignPx(activity, data)
    }

}
