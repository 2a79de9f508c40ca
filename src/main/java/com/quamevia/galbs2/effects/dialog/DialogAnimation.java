package com.quamevia.galbs2.effects.dialog;

import android.animation.PropertyValuesHolder;

import com.quamevia.galbs2.effects.AnimatorHelper;

/**
 * How a dialog comes on screen.
 */
public enum DialogAnimation {
    /** Shrinks into place from twice its size while fading in. */
    Fall,
    /** Slides down into place from above while fading in. */
    Slidetop;

    public AnimatorHelper getAnimator() {
        PropertyValuesHolder fadeIn = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        if (this == Fall) {
            return new AnimatorHelper(PropertyValuesHolder.ofFloat("scaleX", 2f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 2f, 1f), fadeIn);
        }
        return new AnimatorHelper(PropertyValuesHolder.ofFloat("translationY", -300f, 0f), fadeIn);
    }
}
