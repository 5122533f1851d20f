package com.mivorio.dev397326.app1035927;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev397326.app1035927.ads.AdPlacement;

import adnetwork.BannerAds;

/** Puts one banner of the ad network into a screen's ad layout, in place of any banner there. */
public final class AdBannerLoader {
    private AdBannerLoader() {
    }

    /** The grid screens' banner. */
    public static void load(Activity activity, LinearLayout layout) {
        loadBanner(activity, layout, AdPlacement.CONTENT);
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdPlacement placement) {
        // Cleared first, so the layout holds only the new banner even when a screen loads it
        // again.
        layout.removeAllViews();
        // The placement goes to the network as its enum name, so renaming a constant changes the
        // string it receives.
        layout.addView(BannerAds.createBanner(activity, placement.name()));
    }
}
