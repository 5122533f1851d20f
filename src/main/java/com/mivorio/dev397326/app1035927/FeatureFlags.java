package com.mivorio.dev397326.app1035927;

import android.app.WallpaperManager;
import android.os.Build;

/** What this device lets the app do. */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** True when the device does not let the app set a wallpaper. */
    public static boolean isWallpaperDisabled() {
        // Needs MivorioApplication.onCreate to have run first, since the context comes from there.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // Both checks exist from API 24 on; older devices always count as allowing wallpapers.
        if (Build.VERSION.SDK_INT >= 24) {
            return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
        }
        return false;
    }
}
