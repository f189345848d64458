/*
 * Holds a camera preview width and height as mutable ints, compared by value, with an area and a
 * "WxH" text form. Each method hands its call to the static director when it redirects that
 * method's index.
 */
package com.torvinor.module.platform.zxing.camera;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 相机预览界面宽高的封装
 */
public class Size {
    public static RuntimeDirector m__m;
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies both fields from the given size; a null argument throws NullPointerException.
     */
    public Size(Size size) {
        this.width = size.width;
        this.height = size.height;
    }

    @Override
    public boolean equals(Object o) {
        RuntimeDirector m__m = Size.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (Boolean) m__m.invocationDispatch(0, this, o);
        }

        // This is also false for null, so only a Size with equal width and height matches.
        if (!(o instanceof Size)) {
            return false;
        }
        Size other = (Size) o;
        return width == other.width && height == other.height;
    }

    public int size() {
        RuntimeDirector m__m = Size.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            return (Integer) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }

        // Int multiplication: 640x480 gives 307200, and very large sides wrap around.
        return width * height;
    }

    @Override
    public String toString() {
        RuntimeDirector m__m = Size.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (String) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }

        // For example, 640 by 480 prints as "640x480".
        return width + "x" + height;
    }

}
