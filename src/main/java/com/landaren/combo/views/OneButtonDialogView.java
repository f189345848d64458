/*
 * Builds a dialog view with a single button: a fixed-width scroll view, centered in this
 * RelativeLayout, holding one vertical panel. The panel stacks an optional row of title icons, the
 * word-wrapped tip text and a main-style button. Both constructors end in the seven-argument init,
 * which calls the create methods in top-to-bottom order and then sets the font. Taps on the bottom
 * button go to OnClickListener.onClick, and taps on an icon go to OnTitleClickListener with 0 or
 * 1. Every method first checks the static m__m hook with its own index.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Icon;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;
import com.torvinor.framework.view.MainStyleButton;
import com.torvinor.support.base.view.WordWrapTextView;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

/**
 * 此弹出框只有一个按钮
 */
public class OneButtonDialogView extends RelativeLayout {

    /**
     * Static hook shared by all instances. When it is non-null and isRedirect(n) is true for a
     * method's index (0 to 7 in this class), that method skips its body and returns what
     * invocationDispatch returns.
     */
    public static RuntimeDirector m__m;

    /**
     * Callback for the single bottom button. It is called with no arguments, and only when a
     * non-null listener was passed in.
     */
    public interface OnClickListener {
        void onClick();
    }


    /**
     * 带左右图标按钮的回调
     */
    public interface OnTitleClickListener {
        /**
         * titleLoc is 0 for the left icon and 1 for the right icon.
         */
        void onClick(View view, int titleLoc);
    }

    /**
     * Constructor for a dialog with no icons; it goes through the four-argument init, which
     * supplies empty icon strings.
     */
    public OneButtonDialogView(Context context, OnClickListener listener, String text, String button) {
        super(context);
        init(context, listener, text, button);
    }

    /**
     * Either icon may be null or empty; a title row is built only when at least one of them is
     * non-empty.
     */
    public OneButtonDialogView(Context context, OnClickListener listener, OnTitleClickListener titleListener,
                               String leftIcon, String rightIcon, String tips, String button) {
        super(context);
        init(context, listener,titleListener, leftIcon,rightIcon,tips, button);
    }

    /**
     * The children are added to the vertical wrapper in display order: title row if any, then
     * tips, then button. Changing the order of the addView calls changes the on-screen order.
     */
    private void init(Context context, OnClickListener listener, OnTitleClickListener titleListener,
                      String leftIcon, String rightIcon,String tips, String button) {

        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this,
                    context, listener,titleListener, leftIcon,rightIcon,tips, button);
            return;
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // The dialog width is fixed at 560 design units; the scroll view lets tall text scroll
        // instead of overflowing.
        LayoutParams scrollParams = new LayoutParams(getPx(560),
                LayoutParams.WRAP_CONTENT);
        scrollParams.addRule(CENTER_IN_PARENT);
        scrollView.setLayoutParams(scrollParams);

        LinearLayout wrapper = new LinearLayout(getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        wrapper.setBackgroundDrawable(DrawableUtils.createNinePatch(getContext(),
                Icon.INSTANCE.getIcon("sdk/img/m_alert_bg_secondary_default.png")));

        // With no icons the title row is left out, and the top padding of 48 takes its place; with
        // a title row, the row itself sits at the top with no padding.
        boolean showTitle = showTitle(leftIcon,rightIcon);
        if(showTitle){
            // The title row is added first so it sits above the tip text.
            wrapper.addView(createTitle(context,leftIcon,rightIcon,titleListener));
        }
        wrapper.setPadding(0, showTitle ? 0 : getPx(48), 0, getPx(48));
        wrapper.addView(createTips(context, tips));
        wrapper.addView(createBottomButton(context, listener, button));
        // A ScrollView can hold only one direct child, so all content goes into the single
        // wrapper.
        scrollView.addView(wrapper);
        // The scroll view's CENTER_IN_PARENT rule centers it in this RelativeLayout.
        addView(scrollView);

        // A custom font takes precedence; the italic button text is applied only when no font path
        // is set and isNap is true.
        String fontEntirePath = ComboFontManager.getFontEntirePath(context);
        // The font setup runs after addView, so the view passed to applyFont or
        // changeButtonTextItalic already contains every child.
        if (!TextUtils.isEmpty(fontEntirePath)) {
            try {
                ComboFontManager.applyFont(this,
                        fontEntirePath,
                        ComboFontManager.createTypeface(getContext()));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        } else if (SDKInfo.INSTANCE.isNap()) {
            Tools.changeButtonTextItalic(this);
        }
    }


    private void init(Context context, OnClickListener listener, String tips, String button) {

        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, context, listener, tips, button);
            return;
        }

        // Empty icon strings make showTitle false, so this form has no title row and no title
        // listener.
        init(context, listener,null, "","", tips, button);
    }


    private boolean showTitle(String leftIcon, String rightIcon) {
        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (boolean) runtimeDirector.invocationDispatch(2, this, leftIcon,rightIcon);
        }
        // The row is shown if either icon is non-empty; null and "" count as empty.
        return !TextUtils.isEmpty(leftIcon) || !TextUtils.isEmpty(rightIcon);
    }

    /**
     * Builds a full-width RelativeLayout row that holds one or two icon containers, pinned to the
     * left and right edges.
     */
    private ViewGroup createTitle(Context context,String leftIcon,String rightIcon,OnTitleClickListener titleListener){
        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return (ViewGroup) runtimeDirector.invocationDispatch(3, this, context,leftIcon,rightIcon,titleListener);
        }
        RelativeLayout title = new RelativeLayout(context);
        // LinearLayout.LayoutParams is used because the row's parent is the vertical wrapper; the
        // bottom margin of 10 units separates the row from the tip text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getPx(10);
        title.setLayoutParams(layoutParams);
        // A null or empty icon adds nothing, so a row can hold just the left icon or just the
        // right icon.
        if(!TextUtils.isEmpty(leftIcon)) {
            title.addView(createTitleImageView(context,leftIcon,0,titleListener));
        }
        if(!TextUtils.isEmpty(rightIcon)) {
            title.addView(createTitleImageView(context,rightIcon,1,titleListener));
        }
        return title;
    }

    /**
     * The location argument (0 left, 1 right) sets both the edge alignment and the value later
     * passed to the title listener.
     */
    private View createTitleImageView(Context context, String icon, int location, OnTitleClickListener titleListener){
        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (View) runtimeDirector.invocationDispatch(4, this, context,icon,location,titleListener);
        }
        RelativeLayout titleView = new RelativeLayout(context);
        // 0xffffff has alpha 0, so this background is fully transparent.
        titleView.setBackgroundColor(0xffffff);
        // The unqualified LayoutParams here is RelativeLayout.LayoutParams, which matches the
        // title row that this container is added to.
        LayoutParams layoutParams = new LayoutParams(getPx(76),getPx(76));
        // Any location other than 0 or 1 adds no alignment rule, so the view sits at the top-left.
        if(location == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else if(location == 1){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        titleView.setLayoutParams(layoutParams);
        ImageView titleImg = new ImageView(context);
        // The drawable is requested at 36 by 36 design units to match the image view's size.
        // CENTER_INSIDE only scales an image down, never up.
        titleImg.setImageDrawable(DrawableUtils.getDrawable(context,icon,getPx(36),getPx(36)));
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(getPx(36),getPx(36));
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        titleImg.setLayoutParams(titleParam);
        // The 76-unit container is the touch target; the listener gets the 36-unit inner image,
        // not the clicked container.
        titleView.setOnClickListener(new View.OnClickListener() {
            // The anonymous listener has its own static hook, separate from the outer class's
            // m__m, and checks index 0.
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, v);
                    return;
                }
                // titleListener, titleImg and location are captured from the enclosing method.
                // With a null listener, a tap does nothing.
                if(titleListener != null){
                    titleListener.onClick(titleImg,location);
                }
            }
        });
        titleView.addView(titleImg);
        return titleView;
    }

    /**
     * The tip text fills the panel width minus 30-unit margins on each side, and its lines are
     * centered horizontally.
     */
    private TextView createTips(Context context, String tips) {
        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return (TextView) runtimeDirector.invocationDispatch(5, this, context, tips);
        }

        WordWrapTextView tv = new WordWrapTextView(context);

        tv.setText(tips);
        tv.setTextColor(UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // COMPLEX_UNIT_PX makes the TextView use the converted pixel value as is, with no extra
        // scaling by the system.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = getPx(30);
        params.rightMargin = getPx(30);

        tv.setLayoutParams(params);

        return tv;
    }


    /**
     * The button is full width minus 30-unit side margins, 80 units tall, and placed 60 units
     * below the tip text.
     */
    private Button createBottomButton(Context context, final OnClickListener listener, String btnInfo) {
        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return (Button) runtimeDirector.invocationDispatch(6, this, context, listener, btnInfo);
        }

        // The button is declared final so the touch lambda below can set its text color.
        final Button button = new MainStyleButton(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80));
        params.topMargin = getPx(60);
        params.leftMargin = getPx(30);
        params.rightMargin = getPx(30);
        button.setLayoutParams(params);
        button.setText(btnInfo);
        button.setOnClickListener(new View.OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View view) {

                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, view);
                    return;
                }

                if (listener != null)
                    listener.onClick();
            }
        });
        // A game resource entry, when present, overrides the default button text color.
        Map<String, String> resourceMap = BaseInfo.Companion.getInstance().getGameResource();
        // The override is applied once, at creation. When isNap is true, the touch listener later
        // sets fixed colors, so after the first ACTION_UP the text is 0xFFFFFFFF no matter what
        // the resource said.
        if (resourceMap.containsKey("one_button_dialog_view_button_textColor")) {
            button.setTextColor((int) StringUtils.str2Hex(resourceMap.get("one_button_dialog_view_button_textColor")));
        }
        if (SDKInfo.INSTANCE.isNap()) {
            // Returning false leaves the event unconsumed so the normal click still fires.
            // ACTION_CANCEL restores the normal color just like ACTION_UP.
            button.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 0xFF333333 is an opaque dark grey shown while the finger is down.
                            button.setTextColor( 0xFF333333);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            button.setTextColor(0xFFFFFFFF);
                }
                return false;
            });
        }
        return button;
    }


    /**
     * Every size in this class goes through this method, so the dialog scales the same way as
     * ScreenUtils.getDesignPx, and the hook can redirect all conversions through index 7.
     */
    private int getPx(int px) {
        RuntimeDirector runtimeDirector = OneButtonDialogView.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return (int) runtimeDirector.invocationDispatch(7, this, px);
        }
        // Converts a value in design units to pixels for the current screen.
        return ScreenUtils.getDesignPx(getContext(), px);
    }


}
