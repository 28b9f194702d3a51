/*
 * Keeps a process-wide list of opened activities, in opening order, held by weak references so the
 * list never keeps an activity alive. peekEndActivity walks back from the newest entry and prunes
 * dead entries as it goes. clear finishes every live activity and empties the list. All public
 * methods are synchronized on the singleton, so they can be called from any thread.
 */
package com.quarivo.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录已经打开的页面(BaseActivity.onCreate 中登记); 弱引用, 页面销毁后不会被这里留住
 */
public class ActivityController {

    private static final ActivityController ourInstance = new ActivityController();

    /**
     * Ordered oldest to newest; may hold collected or finishing entries until peekEndActivity or
     * clear removes them.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityController me() {
        return ourInstance;
    }

    private ActivityController() {
    }

    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 最后打开且还没有关闭的页面, 没有则返回 null
     */
    public synchronized Activity peekEndActivity() {
        // Walking from the end, each dead entry is removed before moving to a lower index, so a
        // removal never shifts an index still to be visited. Example: [A alive, B destroyed]
        // returns A and leaves [A].
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (isAlive(activity)) {
                return activity;
            }
            activities.remove(i);
        }
        return null;
    }

    /**
     * 关闭所有记录的页面
     */
    public synchronized void clear() {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (isAlive(activity)) {
                activity.finish();
            }
        }
        // The list is emptied, dead entries included, so later lookups start from nothing.
        activities.clear();
    }

    private static boolean isAlive(Activity activity) {
        // isFinishing also excludes activities that have called finish but are not yet destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
