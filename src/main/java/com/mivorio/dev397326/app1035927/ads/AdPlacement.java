package com.mivorio.dev397326.app1035927.ads;

/** Where on a screen a banner is shown. */
public enum AdPlacement {
    /**
     * Its name is the string passed to the ad network.
     */
    CONTENT
}
