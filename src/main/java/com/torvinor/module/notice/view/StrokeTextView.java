/*
 * A TextView that carries a stroke color and stroke width alongside its ordinary text settings.
 * The static create method is the usual entry point: it builds the view through the three-argument
 * constructor, then applies the size in sp, the color, the text and centered gravity. That
 * constructor chains to the attribute constructors with no attributes before storing the two
 * stroke values. The overridden measure, layout, draw and setter methods each pass straight
 * through to TextView.
 */
package com.torvinor.module.notice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {
    public int strokeColor;
    public int strokeWidth;

    /**
     * textSize is read as scaled pixels, so 14 gives 14sp, which follows the user's font scale.
     */
    public static StrokeTextView create(Context context, int textSize, int textColor, String text, int strokeColor, int strokeWidth ){

        StrokeTextView textView = new StrokeTextView(context,strokeColor,strokeWidth);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public StrokeTextView(Context context, int strokeColor, int strokeWidth) {
        // Chaining first completes TextView construction, and only then are the stroke fields
        // assigned.
        this(context,null);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
