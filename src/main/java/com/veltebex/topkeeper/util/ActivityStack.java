/*
 * Keeps one shared list of activities in push order so peek can return the most recently pushed
 * one; push and remove are synchronized, getInstance and peek are not.
 */
package com.veltebex.topkeeper.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static ActivityStack instance;

    private List<Activity> activities = new ArrayList<>();

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    public synchronized void push(Activity activity) {
        activities.add(activity);
    }

    public Activity peek() {
        // Throws IndexOutOfBoundsException on an empty stack.
        return activities.get(activities.size() - 1);
    };

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
