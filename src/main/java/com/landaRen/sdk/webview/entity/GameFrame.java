/*
 * Stores a rectangle as x, y, width and height ints with plain accessors. Each accessor first
 * checks the shared static director, and when it redirects that accessor's index, the dispatched
 * call takes over and the field is left untouched.
 */
package com.landaRen.sdk.webview.entity;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class GameFrame {

    /**
     * Indices run 0 to 7 in order: get and set for x, then y, then width, then height.
     */
    public static RuntimeDirector m__m;

    public int x;

    public int y;

    public int width;

    public int height;

    /**
     * The constructor writes the fields directly, with no redirect check, so a frame always starts
     * with the given values.
     */
    public GameFrame(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        if (m__m != null && m__m.isRedirect(0)) {
            // The dispatched Object is unboxed to int here, so a null result would throw
            // NullPointerException.
            return (int) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return x;
    }

    public void setX(int x) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{x});
            return;
        }
        this.x = x;
    }

    public int getY() {
        if (m__m != null && m__m.isRedirect(2)) {
            return (int) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        return y;
    }

    public void setY(int y) {
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, new Object[]{y});
            return;
        }
        this.y = y;
    }

    public int getWidth() {
        if (m__m != null && m__m.isRedirect(4)) {
            return (int) m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        return width;
    }

    public void setWidth(int width) {
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, new Object[]{width});
            return;
        }
        this.width = width;
    }

    public int getHeight() {
        if (m__m != null && m__m.isRedirect(6)) {
            return (int) m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        return height;
    }

    public void setHeight(int height) {
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, new Object[]{height});
            return;
        }
        this.height = height;
    }
}
