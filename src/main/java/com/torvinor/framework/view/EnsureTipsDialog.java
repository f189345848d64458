/*
 * A full-screen dialog showing a tips message, an optional title, a confirm button and a close
 * button. All of its views come from an EnsureTipsLayout created in the constructor, and each
 * setter forwards to that layout. onCreate puts the layout on screen and installs its own close
 * handler. That handler calls mCloseListener if one was given, and otherwise dismisses the dialog.
 */
package com.torvinor.framework.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class EnsureTipsDialog extends AlertDialog {
    public static RuntimeDirector m__m;
    /**
     * Built in the constructor, so the setters work before the dialog is first shown.
     */
    public EnsureTipsLayout mLayout;
    /**
     * Read when the close button is clicked, not when it is assigned, so a later assignment still
     * takes effect.
     */
    private View.OnClickListener mCloseListener;

    /**
     * The title row stays hidden with this constructor, because setTitle is never called.
     */
    public EnsureTipsDialog(Context context, String text, String buttonText) {
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(text);
        mLayout.setButtonText(buttonText);
    }

    public EnsureTipsDialog(Context context, String text, String buttonText, String title) {
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(text);
        mLayout.setTitle(title);
        mLayout.setButtonText(buttonText);
    }


    /**
     * The listener goes on the confirm button; the dialog is not dismissed unless the listener
     * does it itself.
     */
    public void setEnsureListener(View.OnClickListener listener) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, listener);
            return;
        }
        mLayout.setClickListener(listener);
    }


    /**
     * onCreate installs a dismiss listener on the same button. A listener set here, before or
     * after the first show, is used in its place.
     */
    public void setCloseListener(View.OnClickListener listener) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, listener);
            return;
        }
        mCloseListener = listener;
        mLayout.setCloseListener(listener);
    }

    /**
     * When false, the close button is set to GONE, leaving no close control on screen.
     */
    public void setCloseable(boolean closeable) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, closeable);
            return;
        }
        mLayout.setCloseable(closeable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, savedInstanceState);
            return;
        }
        // The content view is set before the close handler is replaced. This handler overwrites
        // any listener that setCloseListener put directly on the layout before the dialog was
        // created.
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        // Tapping the close button dismisses the dialog unless a close listener was set.
        mLayout.setCloseListener(new View.OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, v);
                    return;
                }
                // A given close listener fully replaces dismissal; it must call dismiss itself if
                // the dialog should close.
                if (mCloseListener != null) {
                    mCloseListener.onClick(v);
                    return;
                }
                dismiss();
            }
        });
        Window window = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(window);
    }


    private int getPx(int dp) {
        RuntimeDirector m__m = EnsureTipsDialog.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (Integer) m__m.invocationDispatch(4, this, dp);
        }
        // Converts a design size to pixels for this dialog's context.
        return ScreenUtils.getDesignPx(getContext(), dp);
    }
}
