package com.mivorio.dev397326.app1035927;

import android.app.Application;

/**
 * The app's application object; it keeps the running instance for code that has no context of
 * its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    /**
     * Null until onCreate has run; callers that run earlier get null.
     */
    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
