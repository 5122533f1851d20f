package com.mivorio.dev397326.app1035927;

import android.content.Context;
import android.util.TypedValue;

/** Reads colours from the theme of a context. */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The theme's primary colour. */
    public static int resolveColor(Context context) {
        TypedValue value = new TypedValue();
        // With references resolved, data holds the colour itself; if the theme lacks the
        // attribute, data stays 0.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
