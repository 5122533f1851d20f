/*
 * Drives the home screen's list and the Up button of the screens. Each list row must start the
 * screen at the same index of an expected list of class names. Up from a gallery must start
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and Up is shown only by a viewer that the home screen
 * itself opens.
 */
package com.mivorio.dev397326.app1035927;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen opens the galleries, and Up leads back to it from the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeListsTheGalleriesAndOpensEach() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.list);
        String[] titles = home.getResources().getStringArray(R.array.activity_000_titles);
        // In list order, each name gets this test's package as a prefix, so these screens must
        // live in the app's package.
        String[] screens = {"Gallery218156", "Gallery218157", "Gallery218158_Content"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(titles[i], list.getAdapter().getItem(i));
            // performItemClick takes a view, here null, a position and an id; MainActivity uses
            // only the position.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(getClass().getPackage().getName() + "." + screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void upFromAGalleryGoesHome() {
        Gallery218156 gallery = Robolectric.buildActivity(Gallery218156.class).setup().get();
        assertTrue(showsUp(gallery));
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP brings back a home screen already in the task and removes the screens above
        // it, instead of stacking a new one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void onlyAViewerOpenedFromHomeShowsUp() {
        // Gallery218156_Content is not in the home list, so it gets no Up; Gallery218158_Content
        // is listed there and does.
        assertFalse(showsUp(Robolectric.buildActivity(Gallery218156_Content.class).setup().get()));
        assertTrue(showsUp(Robolectric.buildActivity(Gallery218158_Content.class).setup().get()));
    }

    private static boolean showsUp(AppCompatActivity activity) {
        // Reads the action bar's option bits, where the home-as-up bit reflects
        // setDisplayHomeAsUpEnabled in MivorioActivity.onCreate.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
