/*
 * Shows a full-screen dialog that holds a TwoBottomBtnLayout with a message and two buttons, and
 * reports which button was tapped. The constructor builds the layout and installs an Action that
 * dismisses the dialog and then calls OnClick with LEFT or RIGHT. onCreate sets that layout as the
 * content and passes the window to WindowUtils. Each method checks m__m first and hands the call
 * to invocationDispatch when it redirects that index.
 */
package com.torvinor.module.platform.zxing.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class TwoBottomBtnDialog extends AlertDialog {
    public static RuntimeDirector m__m;
    /**
     * LEFT is 2 and RIGHT is 1; callers of OnClick must compare against these constants rather
     * than assume a left-to-right order.
     */
    public final static int LEFT = 2;
    public final static int RIGHT = 1;
    public TwoBottomBtnLayout mLayout;

    public TwoBottomBtnDialog(Context context, final OnClick click, String content, String leftText, String rightText) {
        // The fullscreen no-action-bar theme lets the layout cover the whole screen.
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        mLayout = new TwoBottomBtnLayout(getContext(), content, leftText, rightText);
        mLayout.setAction(new TwoBottomBtnLayout.Action() {
            public static RuntimeDirector m__m;

            @Override
            public void onLeftClick() {
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // The dialog is dismissed before the callback runs. A null click only fails here,
                // at tap time, after the dismiss.
                dismiss();
                click.onClick(LEFT);
            }

            @Override
            public void onRightClick() {
                if (m__m != null && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
                    return;
                }
                dismiss();
                // Same order as the left button: dismiss first, then report RIGHT.
                click.onClick(RIGHT);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        // mLayout is built in the constructor, so it already holds its content and its Action when
        // it becomes the content view.
        setContentView(mLayout);
        Window window = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(window);

    }

    private int getPx(int designPx) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (int) m__m.invocationDispatch(1, this, designPx);
        }
        // Scales a design pixel value to device pixels for this dialog's context.
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    public interface OnClick {
        void onClick(int which);
    }
}
