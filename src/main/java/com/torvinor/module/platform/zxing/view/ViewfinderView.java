/*
 * Draws the scan overlay. onDraw dims the four bands around a centred square three quarters of the
 * view's shorter side, the same proportion CameraManager.getFramingRect uses. It then marks every
 * decoder point added since the last draw. addPossibleResultPoint locks the shared list and uses
 * postInvalidate, which can be called from any thread.
 */
package com.torvinor.module.platform.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.List;

/**
 * Dims the preview outside the framing square and marks the points the decoder reports.
 */
public final class ViewfinderView extends View {
    public static RuntimeDirector m__m;

    public final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        super(context);
    }

    public void addPossibleResultPoint(ResultPoint point) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, point);
            return;
        }
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080 by 1920 view gives side 810, left 135 and top 555. The four rectangles
        // below cover everything outside that square without overlapping.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        paint.setColor(Color.YELLOW);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Each point is drawn relative to the square's top-left corner, with no scaling
                // between preview and view sizes.
                canvas.drawCircle(left + point.getX(), top + point.getY(), 6f, paint);
            }
            // Clearing after each draw means a point stays on screen only until the next redraw.
            possibleResultPoints.clear();
        }
    }
}
