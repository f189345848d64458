/*
 * Builds a white dialog body with rounded corners, entirely in code: a vertical stack of a bold
 * title, a content text and a row of up to two fixed-size buttons. Both constructors set the
 * orientation and button type before initViews, which appends the children in a fixed
 * top-to-bottom order. The button type must therefore be known at construction and has no effect
 * once the views are built. All sizes are given in dp and converted by dpToPx. Callers fill in
 * text and click handling through the getters, and getDefaultLayoutParams gives a 324dp-wide,
 * centred layout for placing the whole view.
 */
package com.vivo.sdkplugin.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialogView extends LinearLayout {

    /**
     * Chooses what addButtonRow builds: no buttons, only the filled right button centred, or an
     * outlined left button followed by a filled right button.
     */
    public enum ButtonType {
        TYPE_NO_BUTTON,
        TYPE_ONE_BUTTON,
        TYPE_TWO_BUTTON
    }

    /**
     * Read only by addButtonRow during initViews, so changing it later leaves the built views
     * unchanged.
     */
    private ButtonType buttonType;
    private Context context;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    public TextView getTitleTextView() {
        return titleView;
    }

    private TextView titleView;

    /**
     * Radius in raw pixels, not passed through dpToPx, so corners look smaller on denser screens.
     */
    private int cornerRadius = 20;

    /**
     * Null for TYPE_NO_BUTTON, because only the one- and two-button branches create it.
     */
    public TextView getRightButton() {
        return rightButton;
    }

    /**
     * Null unless the type is TYPE_TWO_BUTTON, since only that branch calls addLeftButton.
     */
    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * Defaults to the two-button layout.
     */
    public AlertDialogView(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        buttonType = ButtonType.TYPE_TWO_BUTTON;
        initViews();
    }

    public AlertDialogView(Context context, ButtonType buttonType) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.buttonType = buttonType;
        initViews();
    }

    private void applyCornerBackground() {
        // RoundRectShape takes an x and a y radius for each corner, so eight equal entries give
        // four equal round corners; the null inset and inner radii make a filled shape rather than
        // a ring.
        float[] outerRadii = new float[]{cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius };
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(Color.WHITE);
        setBackgroundDrawable(shapeDrawable);
    }

    private void addButtonRow() {
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Spaces the buttons from the lower rounded edge; for TYPE_NO_BUTTON the row is still
        // added empty, so this 20dp gap stays.
        params.bottomMargin = (int) dpToPx(20);
        if (buttonType == ButtonType.TYPE_TWO_BUTTON) {
            addLeftButton(buttonRow);
            addDefaultRightButton(buttonRow);
        } else if (buttonType == ButtonType.TYPE_ONE_BUTTON) {
            addRightButton(buttonRow, false);
            // A lone right button is centred, without the 16dp left margin.
            buttonRow.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        addView(buttonRow, params);
    }

    private void addTitleView() {
        TextView titleView = new TextView(context);
        // The size is in pixels already converted from dp, so unlike an sp size it ignores the
        // user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) dpToPx(20);
        addView(titleView, layoutParams);

        this.titleView = titleView;
    }

    /**
     * The order of these calls is the on-screen order, since each addView appends to the vertical
     * LinearLayout.
     */
    private void initViews() {
        applyCornerBackground();
        addTitleView();
        addContentView();
        addButtonRow();
    }

    /**
     * Returns a new drawable on each call, so the left and right buttons style separate copies
     * without affecting each other; the radius of 20 is in pixels.
     */
    private GradientDrawable getDefaultButtonBgDrawable() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(20);
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        return bgDrawable;
    }

    private Drawable getLeftButtonBgDrawable() {
        GradientDrawable leftBgDrawable = getDefaultButtonBgDrawable();
        // Outlined style: a 1dp stroke in the accent color around an unfilled rectangle, matching
        // the left button's text color.
        leftBgDrawable.setStroke((int) dpToPx(1), Color.parseColor("#5C81FF"));
        return leftBgDrawable;
    }

    private Drawable getRightButtonBgDrawable() {
        GradientDrawable rightBgDrawable = getDefaultButtonBgDrawable();
        // Filled with the same accent color, which is why addRightButton uses white text.
        rightBgDrawable.setColor(Color.parseColor("#5C81FF"));
        return rightBgDrawable;
    }

    /**
     * Scales by the screen density: at density 2.0, dpToPx(20) returns 40.0, and callers truncate
     * the result with an int cast.
     */
    public float dpToPx (int v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    public void addContentView() {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
        textView.setTextColor(Color.BLACK);
        LayoutParams layoutParams = generateDefaultLayoutParams();
        // Wrap-content width with centre gravity keeps short messages centred, while the 12dp side
        // margins keep long text away from the dialog edges.
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) dpToPx(12);
        layoutParams.bottomMargin = (int) dpToPx(19);
        layoutParams.leftMargin = (int) dpToPx(12);
        layoutParams.rightMargin = (int) dpToPx(12);

        addView(textView, layoutParams);
        this.contentView = textView;
    }

    /**
     * Layout params for adding this view to a parent: 324dp wide with wrapping height, centred; at
     * density 3.0 the width is 972px.
     */
    public LinearLayout.LayoutParams getDefaultLayoutParams() {
        int dialogWidth = (int) dpToPx(324);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private void addLeftButton(LinearLayout buttonRow) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        button.setTextColor(Color.parseColor("#5C81FF"));
        // Each button is 140x40dp; two buttons plus two 16dp left margins need 312dp, which fits
        // in the 324dp width from getDefaultLayoutParams.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dpToPx(140), (int) dpToPx(40));
        params.leftMargin = (int) dpToPx(16);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        button.setBackgroundDrawable(getLeftButtonBgDrawable());
        buttonRow.addView(button, params);
        this.leftButton = button;
    }

    private void addRightButton(LinearLayout buttonRow, boolean isTwoButtonRow) {
        TextView sureBtn = new TextView(context);
        sureBtn.setGravity(Gravity.CENTER);
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dpToPx(140), (int) dpToPx(40));
        // The gap is needed only when the left button comes before it in the row.
        if (isTwoButtonRow) {
            params.leftMargin = (int) dpToPx(16);
        }
        params.gravity = Gravity.CENTER_HORIZONTAL;
        sureBtn.setBackgroundDrawable(getRightButtonBgDrawable());
        buttonRow.addView(sureBtn, params);
        this.rightButton = sureBtn;
    }

    private void addDefaultRightButton(LinearLayout buttonRow) {
        addRightButton(buttonRow, true);
    }
}
