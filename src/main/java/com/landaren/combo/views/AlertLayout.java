/*
 * Builds a centred alert card from the replaceable-UI element set: an optional close icon row, a
 * notice text, a confirm button and an optional "no more tips" check row. It is built in init()
 * from the constructor. Every text, visibility flag and click action is looked up by element id
 * through getElementsManager(). The id fields pick between the "Common.Alert" and
 * "Common.AlertNative" sets, so they must be fixed before any lookup runs. Clicks are routed to
 * the element's invocation, which is fetched at click time. Callers can still override the confirm
 * and close listeners and the texts afterwards.
 */
package com.landaren.combo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Icon;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.UIConfigCenter;
import com.torvinor.framework.view.MainStyleButton;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertLayout extends RelativeLayout {
    /**
     * Null unless the check element is visible, because initCheckBox() is the only place it is
     * created.
     */
    public ImageView mNoMoreTipCheckBox;
    /**
     * Clickable wrapper around the close icon; stays null when the close element is hidden, which
     * is why setCloseListener() checks it.
     */
    public RelativeLayout delete;
    public TextView mTipsText;
    public MainStyleButton enterGame;
    /**
     * Overwritten in init() with the close element's visibility, so it records whether the close
     * row was actually built.
     */
    public Boolean mCloseBtnVisable = true;
    public Boolean isAlterNative = false;
    /**
     * Element ids used for every lookup; init() swaps them all to the "AlertNative" set when
     * isAlterNative is true.
     */
    public String idAlterName = "Common.Alert";
    public String idAlterNotice = "Common.Alert.Notice";
    public String idAlterCloseButton = "Common.Alert.CloseButton";
    public String idAlterConfirmButton = "Common.Alert.ConfirmButton";
    public String idAlterCheckBox = "Common.Alert.CheckBox";
    /**
     * Design-unit size used for extra touch padding around the check-box label.
     */
    public static final int EXT_AREA = 10;

    public AlertLayout(Context context) {
        super(context);
        init();
    }

    /**
     * The flag is stored before init() runs because init() reads it to choose the element ids;
     * field initializers have already set the default ids by this point.
     */
    public AlertLayout(Context context, Boolean isAlterNative) {
        super(context);
        this.isAlterNative = isAlterNative;
        init();
    }

    /**
     * Android keeps one click listener per view, so this replaces the default handler that calls
     * the confirm element's invocation.
     */
    public void setClickListener(View.OnClickListener listener) {
        enterGame.setOnClickListener(listener);
    }

    /**
     * Does nothing when the close row was not built, so the listener is silently dropped in that
     * case.
     */
    public void setCloseListener(View.OnClickListener listener) {
        if (delete != null) {
            delete.setOnClickListener(listener);
        }
    }

    /**
     * Null or empty text is ignored, so the configured notice text stays in place.
     */
    public void setTipsText(String tipText) {
        if (!TextUtils.isEmpty(tipText) && mTipsText != null) {
            mTipsText.setText(tipText);
        }
    }

    /**
     * Same rule as setTipsText(): an empty label keeps the configured button text.
     */
    public void setButtonText(String buttonText) {
        if (!TextUtils.isEmpty(buttonText) && enterGame != null) {
            enterGame.setText(buttonText);
        }
    }

    /**
     * Only updates the field; the close row is decided once in init(), so calling this later does
     * not add or remove it.
     */
    public void setCloseBtnVisable(Boolean mCloseBtnVisable) {
        this.mCloseBtnVisable = mCloseBtnVisable;
    }

    /**
     * The order matters: ids first, then the children top to bottom, then the font pass, which
     * must see every child to restyle it.
     */
    private void init() {
        if (isAlterNative) {
            idAlterName = "Common.AlertNative";
            idAlterNotice = "Common.AlertNative.Notice";
            idAlterCloseButton = "Common.AlertNative.CloseButton";
            idAlterConfirmButton = "Common.AlertNative.ConfirmButton";
            idAlterCheckBox = "Common.AlertNative.CheckBox";
        }

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The card is 580 design units wide and as tall as its content, centred in this full-size
        // parent.
        RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        laParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setBackgroundDrawable(DrawableUtils.createNinePatch(getContext(), Icon.INSTANCE.getIcon("sdk/img/m_alert_bg_secondary_default.png")));
        layout.setLayoutParams(laParams);
        // The close button row already takes vertical space, so the tips need less top margin
        int tipsMarginTop = 48;
        // Assigns and tests in one step: the field takes the element's visibility and the row is
        // added only when it is true.
        if (mCloseBtnVisable = getVisable(idAlterCloseButton) ) {
            layout.addView(createDeleteView());
            tipsMarginTop = 6;
        }
        layout.addView(createTextView(tipsMarginTop));
        // The check-box visibility also drives the button's bottom margin below, so it is read
        // before the button is laid out.
        boolean cbVisable = getElementsManager().getElement(idAlterCheckBox).getVisible();
        enterGame = new MainStyleButton(getContext());
        LinearLayout.LayoutParams buttonPrams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 80.0F));
        buttonPrams.topMargin = getPx(40);
        // With the check row shown, the gap under the button is 16 plus the row, which carries its
        // own bottom margin of 16. Without the row, the card ends with a 48 margin instead.
        if (cbVisable) {
            buttonPrams.bottomMargin = getPx(16);
        } else {
            buttonPrams.bottomMargin = getPx(48);
        }
        buttonPrams.leftMargin = getPx(48);
        buttonPrams.rightMargin = getPx(48);
        enterGame.setLayoutParams(buttonPrams);
        enterGame.setText(getText(idAlterConfirmButton));
        enterGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invocation is looked up on each click, so whatever the elements manager
                // holds at that moment is what runs; it gets an empty JSON object and no callback.
                final Function2<JSONObject, INormalCallback, Unit> invocation =
                        AlertLayout.this.getInvocation(idAlterConfirmButton);
                invocation.invoke(new JSONObject(), null);
            }
        });

        layout.addView(enterGame);
        enterGame.setTextColor(UIConfigCenter.Colors.INSTANCE.getBTN_TEXT_PRIMARY());

        if (cbVisable)
        {
            layout.addView(initCheckBox());
        }

        addView(layout);


        // A non-empty font path restyles the whole tree, and a failure is only logged, leaving the
        // default typeface. The italic button text applies only when no font path is set.
        String fontFullPath = ComboFontManager.getFontEntirePath(getContext());
        if (!TextUtils.isEmpty(fontFullPath)) {
            try {
                ComboFontManager.applyFont(this, fontFullPath,
                        ComboFontManager.createTypeface(this.getContext()));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        } else if (SDKInfo.INSTANCE.isNap()) {
            Tools.changeButtonTextItalic(this);
        }

    }


    /**
     * The outer row spans the card width so the inner clickable area can pin to the top-right
     * corner, inset 20 from the top and right.
     */
    private RelativeLayout createDeleteView() {
        RelativeLayout deleteContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams paramsDeleteContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsDeleteContainer.topMargin = getPx(20);
        paramsDeleteContainer.rightMargin = getPx(20);
        deleteContainer.setLayoutParams(paramsDeleteContainer);

        delete = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        laParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        laParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Function2<JSONObject, INormalCallback, Unit> invocation =
                        AlertLayout.this.getInvocation(idAlterCloseButton);
                invocation.invoke(new JSONObject(), null);
            }
        });
        delete.setLayoutParams(laParams);
        ImageView img = new ImageView(getContext());
        // Normal and pressed images are both scaled to 48x48 and combined into one press-state
        // drawable.
        Drawable normalDrawable = DrawableUtils.getDrawable(getContext(), "sdk/img/nav_close_default.png", getPx(48), getPx(48));
        Drawable pressDrawable = DrawableUtils.getDrawable(getContext(), "sdk/img/nav_close_pressed.png", getPx(48), getPx(48));
        img.setImageDrawable(DrawableUtils.newClickedDrawable(normalDrawable, pressDrawable));
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(getPx(48), getPx(48));
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(rlParams);
        delete.addView(img);
        deleteContainer.addView(delete);

        return deleteContainer;
    }

    /**
     * Also stores the view in mTipsText so setTipsText() can change it later.
     */
    private TextView createTextView(int topMargin) {
        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams paramsMTextView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsMTextView.topMargin = getPx(topMargin);
        paramsMTextView.leftMargin = getPx(48);
        paramsMTextView.rightMargin = getPx(48);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(paramsMTextView);
        // The text size is a design size converted to pixels and passed in raw pixel units, so it
        // scales like the margins instead of by the user's font setting.
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));
        mTipsText.setText(getText(idAlterNotice));
        mTipsText.setTextColor(UIConfigCenter.Colors.INSTANCE.getTITLE_TEXT());
        return mTipsText;
    }

    /**
     * Builds a horizontal, centred row holding a selectable image, used as the check box, next to
     * the element's label.
     */
    private ViewGroup initCheckBox()
    {
        LinearLayout notMoreTipCheckBoxLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = getPx(16);
        notMoreTipCheckBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        notMoreTipCheckBoxLayout.setGravity(Gravity.CENTER);
        notMoreTipCheckBoxLayout.setLayoutParams(params);

        mNoMoreTipCheckBox = new ImageView(getContext());

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getPx(32), getPx(32));
        mNoMoreTipCheckBox.setLayoutParams(params1);
        // The params object is already attached to the image, so setting gravity after
        // setLayoutParams() still takes effect at layout.
        params1.gravity = Gravity.CENTER;

        Drawable normal = DrawableUtils.getDrawable(getContext(), "sdk/img/radiobtn_default.png", getPx(32), getPx(32));
        Drawable checked = DrawableUtils.getDrawable(getContext(), "sdk/img/radiobtn_pressed.png", getPx(32), getPx(32));
        mNoMoreTipCheckBox.setImageDrawable(DrawableUtils.newSelectedDrawable(normal, checked));
        mNoMoreTipCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles first, so the JSON sent below carries the new state; for example,
                // clicking an unselected box sends {"checked": true}.
                mNoMoreTipCheckBox.setSelected(!mNoMoreTipCheckBox.isSelected());

                try {
                    JSONObject params = new JSONObject();
                    params.put("checked",mNoMoreTipCheckBox.isSelected());
                    final Function2<JSONObject, INormalCallback, Unit> invocation =
                            AlertLayout.this.getInvocation(idAlterCheckBox);
                    invocation.invoke(params, null);
                } catch (JSONException ignored) {

                }
            }
        });

        notMoreTipCheckBoxLayout.addView(mNoMoreTipCheckBox);

        // The starting state comes from the element; setting it does not fire the click listener,
        // so no invocation is sent at build time.
        boolean isCheckBoxChecked = getElementsManager().getElement(idAlterCheckBox).isChecked();
        mNoMoreTipCheckBox.setSelected(isCheckBoxChecked);
        TextView txt = new TextView(getContext());

        txt.setTextColor(UIConfigCenter.Colors.INSTANCE.getBODY_TEXT());

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_VERTICAL;


        // EXT_AREA minus 2 gives 8 design units above and below the label, enlarging the row
        // without moving the text off centre.
        txt.setPadding(0, getPx(EXT_AREA - 2), 0, getPx(EXT_AREA - 2));
        txt.setLayoutParams(params2);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_24()));
        txt.setText(getElementsManager().getElement(idAlterCheckBox).getText());

        notMoreTipCheckBoxLayout.addView(txt);

        return notMoreTipCheckBoxLayout;
    }

    private int getPx(int design) {
        return ScreenUtils.getDesignPx(getContext(), design);
    }

    /**
     * Resolved fresh on every call using the current idAlterName, so all helpers below follow the
     * native or non-native choice made in init().
     */
    public IElementsManager getElementsManager() {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent(idAlterName).elementsManager();
    }

    public String getText(String key) {
        return getElementsManager().getElement(key).getText();
    }

    public Boolean getVisable(String key) {
        return getElementsManager().getElement(key).getVisible();
    }

    public Function2<JSONObject, INormalCallback, Unit> getInvocation(String key) {
        return getElementsManager().getElement(key).getInvocation();
    }
}
