/*
 * Checks, on one grid screen and one viewer screen, that the ad layout holds a single banner once
 * the main looper has run the work posted in onCreate. It also checks that this banner is a
 * different view from the child present right after create.
 */
package com.mivorio.dev397326.app1035927;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen shows one banner, which onDelayedAdLoad loads again once the screen is up. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @Test
    public void gridAndViewerShowOneBannerAfterTheDelayedLoad() {
        for (Class<? extends Activity> screen : new Class[]{Gallery218157.class, Gallery218156_Content.class}) {
            Activity activity = Robolectric.buildActivity(screen).create().get();
            LinearLayout ads = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
            // This is the child before the posted load runs, possibly null; after idling, the only
            // child must not be this same view.
            View first = ads.getChildAt(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ads.getChildCount());
            assertNotSame(first, ads.getChildAt(0));
        }
    }
}
