/*
 * Stand-in for the animation library the app ships under obfuscated names (its animator base
 * class), which can't be had here: hands on to android.animation.
 */
package com.a.a;

import android.animation.Animator;

/**
 * Base of the animators; wraps an android.animation.Animator.
 */
public abstract class a_2 {

    /**
     * Animation listener: a() on start, b() on end, c() on cancel.
     */
    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);
    }

    /** The platform animator this one hands on to. */
    abstract Animator animator();
}
