/*
 * A tips card centred in a full-size RelativeLayout. It is a vertical card 560 design units wide
 * containing, in order, a header row, the tips text and a confirm button. The header row holds a
 * title, hidden until setTitle is called, and a close area on the right. init builds the whole
 * view tree once in the constructor and keeps references to the views. The public setters then
 * change those views' text, visibility and listeners. The font is applied last, after every child
 * is in place.
 */
package com.torvinor.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;
import com.landaRen.support.bg.RoundCorner;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class EnsureTipsLayout extends RelativeLayout {
    public static final int EXT_AREA = 10;
    public static RuntimeDirector m__m;
    public TextView mTipsText;
    public TextView mTitleText;
    /**
     * Close tap area, 64 by 64 design units, around a 48 by 48 close image. Its listener and
     * visibility are set through setCloseListener and setCloseable.
     */
    public RelativeLayout delete;
    /**
     * The confirm button; setClickListener and setButtonText act on it.
     */
    public MainStyleButton enterGame;

    public EnsureTipsLayout(Context context) {
        super(context);
        init();
    }

    public void setClickListener(View.OnClickListener listener) {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, listener);
            return;
        }
        enterGame.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, title);
            return;
        }
        // A title is shown even when it is null or empty, giving an empty visible row.
        mTitleText.setVisibility(VISIBLE);
        mTitleText.setText(title);
    }

    public void setCloseable(boolean closeable) {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, closeable);
            return;
        }
        if (closeable) {
            delete.setVisibility(VISIBLE);
        } else {
            delete.setVisibility(GONE);
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, listener);
            return;
        }
        delete.setOnClickListener(listener);
    }


    public void setTipsText(String text) {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, text);
            return;
        }
        // Null or empty text is ignored and the current text is kept; the tips text starts out
        // empty.
        if (!TextUtils.isEmpty(text) && mTipsText != null) {
            mTipsText.setText(text);
        }

    }

    public void setButtonText(String text) {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, text);
            return;
        }
        // Null or empty text leaves the button's current label, which starts out empty.
        if (!TextUtils.isEmpty(text) && enterGame != null) {
            enterGame.setText(text);
        }
    }

    private void init() {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
            return;
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is uneven, but the children's margins balance it. The tips text has 30 + 45
        // = 75 on the left and 10 + 65 = 75 on the right. The button has 30 on the left and 10 +
        // 20 = 30 on the right.
        layout.setPadding(getPx(30), 0, getPx(10), getPx(40));
        LayoutParams layOutParams = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        layOutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The nine-patch background is loaded from an asset. If it cannot be created, a white
        // rounded background with a 4 design-unit radius is used instead.
        Drawable drawable = DrawableUtils.createNinePatch(getContext(), "sdk/img/m_alert_bg_secondary_default.png");
        if (drawable == null) {
            layout.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        } else {
            layout.setBackgroundDrawable(drawable);
        }
        layout.setLayoutParams(layOutParams);
        // Child order sets the vertical order: header row, tips text, then the button with a
        // 40-unit top gap.
        layout.addView(createDeleteView());
        layout.addView(createTextView());
        enterGame = new MainStyleButton(getContext());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78.0F));
        buttonParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        buttonParams.rightMargin = getPx(20);
        enterGame.setLayoutParams(buttonParams);
        layout.addView(enterGame);
        addView(layout);
        // The font is applied only after every child has been added, so the whole tree is passed
        // to applyFont.
        setFont();
    }


    private RelativeLayout createDeleteView() {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            return (RelativeLayout) m__m.invocationDispatch(7, this, ArrayHelper.EMPTY);
        }
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Title text, centred in the header row with 20 units above and below; it starts GONE.
        mTitleText = new TextView(getContext());
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.topMargin = getPx(20);
        titleParams.bottomMargin = getPx(20);
        mTitleText.setVisibility(GONE);
        // An app id of 1 gives a white title; any other id gives dark grey 0xff333333.
        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            mTitleText.setTextColor(Color.WHITE);
        } else {
            mTitleText.setTextColor(0xff333333);
        }
        // The size is given in raw pixels, already scaled from the design size by getPx.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_30()));
        mTitleText.setLayoutParams(titleParams);

        delete = new RelativeLayout(getContext());
        LayoutParams rightParams = new LayoutParams(getPx(64), getPx(64));
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        delete.setLayoutParams(rightParams);
        ImageView deleteImage = new ImageView(getContext());
        // The close image is drawn at 48 units inside the larger 64-unit tap area.
        deleteImage.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/img/nav_close_default.png", getPx(48), getPx(48)));
        LayoutParams imageParams = new LayoutParams(getPx(48), getPx(48));
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteImage.setLayoutParams(imageParams);
        delete.addView(deleteImage);
        rootView.addView(mTitleText);
        rootView.addView(delete);
        return rootView;
    }


    private TextView createTextView() {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            return (TextView) m__m.invocationDispatch(8, this, ArrayHelper.EMPTY);
        }
        // Centred tips text filling the card width, minus 45 units on the left and 65 on the
        // right.
        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = getPx(45);
        textParams.rightMargin = getPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(textParams);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_32()));
        mTipsText.setTextColor(UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
        return mTipsText;
    }


    /**
     * Converts a design size to pixels for this view's context; every dimension in this layout
     * goes through it or through ScreenUtils directly.
     */
    private int getPx(int dp) {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            return (Integer) m__m.invocationDispatch(9, this, dp);
        }
        return ScreenUtils.getDesignPx(getContext(), dp);
    }


    private void setFont() {
        RuntimeDirector m__m = EnsureTipsLayout.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, ArrayHelper.EMPTY);
            return;
        }
        // Any font failure is logged and the layout keeps the default typeface.
        try {
            String fontPath = ComboFontManager.getFontEntirePath(getContext());
            Typeface typeface = ComboFontManager.createTypeface(getContext());
            ComboFontManager.applyFont(this, fontPath, typeface);
        } catch (Exception e) {
            ComboLog.w("platform set font error", e);
        }
    }
}
