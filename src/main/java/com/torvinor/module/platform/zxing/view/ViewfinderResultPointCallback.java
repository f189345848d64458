/*
 * Passes each possible result point that ZXing reports during decoding to the ViewfinderView given
 * at construction, unless m__m redirects index 0.
 */
package com.torvinor.module.platform.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

    public static RuntimeDirector m__m;

    public final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, point);
            return;
        }
        // The constructor does not check for null, so a null view fails here on the first reported
        // point.
        viewfinderView.addPossibleResultPoint(point);
    }

}
