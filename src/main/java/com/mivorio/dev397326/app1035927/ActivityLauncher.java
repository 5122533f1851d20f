package com.mivorio.dev397326.app1035927;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens that another screen opens. */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     * Opens the screen that the intent names, started from the given activity.
     */
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
