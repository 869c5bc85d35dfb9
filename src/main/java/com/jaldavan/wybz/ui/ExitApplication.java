package com.jaldavan.wybz.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities added here are finished together by exit(), e.g. the player closes its earlier
 * copy before it adds itself.
 */
public class ExitApplication {

    private static ExitApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
