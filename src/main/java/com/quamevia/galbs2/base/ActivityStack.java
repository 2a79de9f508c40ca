/*
 * Keeps one process-wide list of open activities in the order they were added. add ignores an
 * activity already in the list, so each appears at most once, and remove drops it.
 */
package com.quamevia.galbs2.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities now open, oldest first.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }
}
