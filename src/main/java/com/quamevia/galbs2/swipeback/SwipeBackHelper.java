package com.quamevia.galbs2.swipeback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an activity's content into a SwipeBackLayout, so that a swipe from the edge closes it.
 */
public class SwipeBackHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /**
     * Moves the decor view's content into the swipe layout, once the content is set.
     */
    public void onPostCreate() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        swipeBackLayout.addView(content);
        decor.addView(swipeBackLayout);
    }

    public View findViewById(int id) {
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
