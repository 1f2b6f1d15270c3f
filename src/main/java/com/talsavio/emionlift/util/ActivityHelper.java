package com.talsavio.emionlift.util;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityHelper {
    /**
     * Activities registered so far, held weakly so that a finished activity is not kept alive.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static void setFullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void register(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
