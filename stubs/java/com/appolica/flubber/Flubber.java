// Stand-in for the Flubber library: builds a zoom or slide-in ObjectAnimator for a view.
package com.appolica.flubber;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.animation.Interpolator;

public class Flubber {
    public enum Curve { BZR_EASE_OUT_EXPO }

    public enum AnimationPreset { ZOOM_IN, SLIDE_LEFT, SLIDE_RIGHT }

    private Interpolator interpolator;
    private AnimationPreset animation;
    private int repeatCount;
    private long duration;

    public static Flubber with() {
        return new Flubber();
    }

    /**
     * The curve argument is ignored: every call sets the same fixed cubic path interpolator,
     * whereas Flubber gives each of its curves its own interpolator.
     */
    public Flubber interpolator(Curve curve) {
        interpolator = PathInterpolatorCompat.create(0.19f, 1f, 0.22f, 1f);
        return this;
    }

    public Flubber animation(AnimationPreset animation) {
        this.animation = animation;
        return this;
    }

    public Flubber repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public Flubber duration(long duration) {
        this.duration = duration;
        return this;
    }

    public Animator createFor(View view) {
        float ancho = view.getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator animator;
        if (animation == AnimationPreset.ZOOM_IN) {
            animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        } else {
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                    animation == AnimationPreset.SLIDE_LEFT ? ancho : -ancho, 0f);
        }
        animator.setRepeatCount(repeatCount);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }
}
