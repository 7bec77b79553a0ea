/*
 * Keeps a process-wide list of started activities so they can all be closed at once. addActivity
 * appends a weak reference to each activity, and finishAllActivity finishes every one that is
 * still alive and not already finishing, then empties the list.
 */
package com.belterix.lzxnote;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    /**
     * Weak references let collected activities drop out without this list keeping them alive.
     * Entries are only removed by finishAllActivity.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    public void finishAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
