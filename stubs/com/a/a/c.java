/*
 * Stand-in for the animation library the app ships under obfuscated names (its animator set),
 * which can't be had here: hands on to android.animation.AnimatorSet.
 */
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

/**
 * A set of animators: a(a_2...) plays them together, a(a_3) adds a listener, b(long) sets the
 * duration, a() starts.
 */
public class c extends a_2 {

    private final AnimatorSet set = new AnimatorSet();

    /** Plays the given animators together. */
    public void a(a_2... animators) {
        Animator[] items = new Animator[animators.length];
        for (int i = 0; i < animators.length; i++) {
            items[i] = animators[i].animator();
        }
        set.playTogether(items);
    }

    /** Adds a listener told of the set's start, end and cancel. */
    public void a(final a_2.a_3 listener) {
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(c.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(c.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(c.this);
            }
        });
    }

    /** Duration in milliseconds of every animator in the set. */
    public c b(long duration) {
        set.setDuration(duration);
        return this;
    }

    /** Starts the set. */
    public void a() {
        set.start();
    }

    @Override
    Animator animator() {
        return set;
    }
}
