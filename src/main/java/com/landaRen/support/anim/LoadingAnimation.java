package com.landaRen.support.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The loading spinner's turn: one full turn about the view's centre every {@code duration}
 * milliseconds, at a steady speed, repeated until the view goes away.
 */
public class LoadingAnimation extends RotateAnimation {

    public LoadingAnimation(Context context, int duration) {
        super(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setDuration(duration);
        setRepeatCount(Animation.INFINITE);
        setInterpolator(new LinearInterpolator());
    }
}
