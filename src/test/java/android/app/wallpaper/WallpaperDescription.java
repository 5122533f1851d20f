package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's wallpaper shadow names in its
 * methods but SDK 35 lacks; without it WallpaperManager cannot load under the host. Never used.
 */
public final class WallpaperDescription {
}
