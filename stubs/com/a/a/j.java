/*
 * Stand-in for the animation library the app ships under obfuscated names (its object animator),
 * which can't be had here: hands on to android.animation.ObjectAnimator.
 */
package com.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;

/**
 * Animates a float property of a target object.
 */
public class j extends a_2 {

    private final ObjectAnimator animator;

    private j(ObjectAnimator animator) {
        this.animator = animator;
    }

    /** An animator of the target's float property (e.g. "y") through the values. */
    public static j a(Object target, String property, float... values) {
        return new j(ObjectAnimator.ofFloat(target, property, values));
    }

    @Override
    Animator animator() {
        return animator;
    }
}
