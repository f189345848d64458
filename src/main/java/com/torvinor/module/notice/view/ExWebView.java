/*
 * Builds a vertical container for web pages. For the SIMPLE type, a header bar and a thin divider
 * sit above a frame that holds the web view and a progress bar; FULL gets no header and prepares a
 * close icon instead. The constructor stores its arguments before init() because building the
 * layout reads type, titleName and context. initSetting then registers this view as the client's
 * load subscriber and installs that client on the web view, so load callbacks such as updateTitle
 * arrive here. The web view comes from WebViewManager at build time and is handed back to it on
 * detach.
 */
package com.torvinor.module.notice.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.module.notice.BaseWebClient;
import com.torvinor.module.notice.utils.NoticeUtils;
import com.torvinor.support.base.Icon;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.landaRen.support.bg.RoundCorner;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaRen.support.view.LoadingProgressbar;
import com.landaRen.support.view.WebViewManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ExWebView extends LinearLayout implements BaseWebClient.LoadUrlSubscriber {
    public RelativeLayout mHeadView;
    public SimpleHeaderView headerView;
    public VideoEnabledWebView mWebView;
    public RelativeLayout mRlCover;
    public LoadingProgressbar mProgressBar;
    public BaseWebClient webClient;
    public ImageView close;
    /**
     * One of the Type constants; it decides which header and overlay pieces init builds.
     */
    public int type;
    public String titleName;
    /**
     * When true, onBackPressed returns false at once and never steps back through web history.
     */
    public boolean interrupt;
    public Action action;

    public interface Type {
        int SIMPLE = 1;
        int FULL = 2;
    }

    /**
     * Callbacks that setAction wires to the header's back and close controls or to the close icon.
     */
    public interface Action {
        void onBack();

        void onClose();
    }

    public Context context;

    public ExWebView(Context context, int type, String titleName, BaseWebClient baseWebClient) {
        // The view itself uses the application context, while the caller's context is kept in the
        // field for building the web view and loading icons.
        super(context.getApplicationContext());
        this.type = type;
        this.context = context;
        webClient = baseWebClient;
        this.titleName = titleName;
        init();
    }

    public VideoEnabledWebView getWebView() {
        return mWebView;
    }

    /**
     * Returns true only when it consumed the press by going back one history entry. It returns
     * false when interrupt is set or there is no history, so the caller handles the press.
     */
    public boolean onBackPressed() {
        if (interrupt) {
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private void init() {
        this.setOrientation(VERTICAL);
        this.setBackgroundColor(0x00ffffff);
        // The header and divider exist only for SIMPLE. The content frame is always added last, so
        // it sits below them.
        if (type == Type.SIMPLE) {
            this.addView(mHeadView = createHeadViewTypeSimple());
            this.addView(createLine());
        }
        this.addView(createContentLayout());
        initSetting();

    }

    private RelativeLayout createHeadViewTypeSimple() {
        headerView = new SimpleHeaderView(getContext().getApplicationContext(), titleName);
        // Header height is 88 design pixels, scaled to the screen by getPx.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(88));
        headerView.setLayoutParams(layoutParams);
        headerView.setBackgroundColor(0xffffffff);
        return headerView;
    }

    private TextView createLine() {
        TextView view = new TextView(getContext().getApplicationContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(2));
        view.setBackgroundColor(0xfff1f1f1);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private LoadingProgressbar createPb() {
        LoadingProgressbar progressBar = new LoadingProgressbar(getContext().getApplicationContext());
        // A horizontal ClipDrawable with LEFT gravity reveals the color from the left edge in
        // proportion to its level, so the bar fills rightward as progress rises toward the max of
        // 100.
        progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(0xFF00C3FF), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        progressBar.setMax(100);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(4));
        progressBar.setLayoutParams(layoutParams);
        return progressBar;
    }

    private FrameLayout createContentLayout() {
        FrameLayout layout = new FrameLayout(getContext().getApplicationContext());
        layout.setBackgroundColor(0x00ffffff);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        // A fresh VideoEnabledWebView is passed to the manager, and whatever it returns becomes
        // mWebView, the same instance later passed to onDestroy.
        mWebView = WebViewManager.getInstance().getWebview(new VideoEnabledWebView(context));
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webParams);
        layout.addView(mWebView);
        mWebView.setBackgroundColor(0x00ffffff);

        // The close icon uses a normal and a pressed image, each 34 design pixels, inside a
        // 50-pixel box anchored to the top-right corner.
        if (type == Type.FULL) {
            close = new ImageView(getContext());
            FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(getPx(50), getPx(50));
            Drawable d = DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(context, Icon.INSTANCE.getIcon("sdk/img/webview_nav_close_default.png"), getPx(34), getPx(34)),
                    DrawableUtils.getDrawable(context, Icon.INSTANCE.getIcon("sdk/img/webview_nav_close_pressed.png"), getPx(34), getPx(34))
            );
            close.setImageDrawable(d);
            close.setLayoutParams(closeParam);
            closeParam.gravity = Gravity.TOP | Gravity.RIGHT;
            close.setPadding(8, 8, 8, 8);
        }
        // The progress bar is added after the web view, so the FrameLayout draws it on top along
        // the upper edge.
        if (type == Type.SIMPLE) {
            mProgressBar = createPb();
            layout.addView(mProgressBar);
        }
        return layout;
    }

    /**
     * Builds a full-size white failure screen, hidden at first, with a centered image, two network
     * messages and a refresh button.
     */
    private RelativeLayout createCoverLayout() {
        RelativeLayout layout = new RelativeLayout(getContext().getApplicationContext());
        layout.setBackgroundColor(0xffffffff);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout contentLayout = new LinearLayout(getContext().getApplicationContext());
        contentLayout.setOrientation(VERTICAL);
        RelativeLayout.LayoutParams childLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(childLayoutParams);

        {
            ImageView imageView = new ImageView(getContext().getApplicationContext());
            imageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/img/states_failure_default.png", getPx(186), getPx(132)));
            LayoutParams layoutParams = new LayoutParams(getPx(186), getPx(132));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(layoutParams);
            contentLayout.addView(imageView);
        }

        {
            TextView textView = new TextView(getContext().getApplicationContext());
            textView.setText(NoticeUtils.INSTANCE.getString("network_time_out"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
            textView.setTextColor(0xff333333);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = getPx(40);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(layoutParams);
            contentLayout.addView(textView);
        }

        {
            TextView textView = new TextView(getContext().getApplicationContext());
            textView.setText(NoticeUtils.INSTANCE.getString("check_network"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
            textView.setTextColor(0xff999999);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = getPx(32);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(layoutParams);
            contentLayout.addView(textView);
        }

        {
            TextView textView = new TextView(getContext().getApplicationContext());
            textView.setBackground(new RoundCorner(getPx(4), 1, 0xff333333));
            textView.setText(NoticeUtils.INSTANCE.getString("refresh"));
            textView.setTextColor(0xff333333);
            LayoutParams layoutParams = new LayoutParams(getPx(180), getPx(78));
            layoutParams.topMargin = getPx(80);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParams);
            contentLayout.addView(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cover is hidden before reloading so the web view is visible while the
                    // page loads again.
                    mRlCover.setVisibility(GONE);
                    mWebView.reload();
                }
            });
        }

        layout.addView(contentLayout);
        layout.setVisibility(GONE);
        return layout;
    }

    private void initSetting() {
        // The subscriber is set before the client goes on the web view, so callbacks from the
        // first load can reach this view.
        webClient.setSubscriber(this);
        mWebView.setWebViewClient(webClient);
    }

    public void hideCover() {
        // mRlCover may be null, so the null check keeps this call harmless.
        if (mRlCover != null) {
            mRlCover.setVisibility(GONE);
        }
    }

    /**
     * Converts a size given in design pixels to real pixels for the current screen through
     * ScreenUtils.
     */
    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    @Override
    public void finish(String url) {

    }

    public void hideClose() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void updateTitle(String title) {
        // headerView exists only for SIMPLE, so title updates are dropped for FULL.
        if (headerView != null) {
            // A null or empty page title falls back to the constructor's name. For example, ""
            // shows titleName, while "Help" shows "Help".
            if (TextUtils.isEmpty(title)) {
                headerView.setHeader(titleName);
            } else {
                headerView.setHeader(title);
            }
        }
    }

    /**
     * If a header exists, its back and close controls both get listeners. Otherwise only the close
     * icon is wired, and only to onClose, so onBack is never reached for FULL.
     */
    public void setAction(Action action) {
        if (headerView != null) {
            headerView.setCloseListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    action.onClose();
                    // Returning null satisfies the Function0<Unit> signature when the lambda is
                    // written in Java.
                    return null;
                }
            });
            headerView.setBackListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    action.onBack();
                    return null;
                }
            });
        } else if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClose();
                }
            });
        }
    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gives the web view back to the manager and drops the stored context, so the detached
        // view no longer refers to it.
        WebViewManager.getInstance().onDestroy(mWebView);
        context = null;
    }
}
