package com.mivorio.dev397326.app1035927;

import android.app.Activity;
import android.content.Intent;

/** The device's ways of setting a wallpaper other than the screens' own. */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** True when an activity takes a picture through "set as" (ACTION_ATTACH_DATA). */
    public static boolean isChooserSupported() {
        // The image type is set, so only activities taking images through ACTION_ATTACH_DATA
        // match.
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True when an activity of the device handles ACTION_SET_WALLPAPER. */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /** Starts the device's wallpaper picker. */
    public static void showFallback(Activity activity) {
        // startActivity throws when nothing handles the intent; hasFallback tells beforehand
        // whether something does.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        // Flags 0 lists every matching activity, not only defaults; an empty list means none
        // handles the intent.
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
