package com.quamevia.galbs2.effects;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Plays one entrance effect on a view: the given properties run together from their first value
 * to their last.
 */
public class AnimatorHelper {

    private final PropertyValuesHolder[] values;
    private long duration = 700;

    public AnimatorHelper(PropertyValuesHolder... values) {
        this.values = values;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(View view) {
        ObjectAnimator.ofPropertyValuesHolder(view, values).setDuration(duration).start();
    }
}
