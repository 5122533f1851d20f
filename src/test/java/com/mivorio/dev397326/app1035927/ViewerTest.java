/*
 * Opens the viewer screens with an index extra and, if given, a saved state. It then checks the
 * starting page with its title and image, the clearing of the pager's page state when another page
 * is selected, the saving and restoring of the caption flag, and the items of the options menu.
 * Pages are reached through the pager's adapter, which returns the fragment for a position, and
 * its view.
 */
package com.mivorio.dev397326.app1035927;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * A non-null state goes to setup as the saved instance state, as after recreation, and idling
     * runs the work posted during create before any check.
     */
    private static <T extends Activity> T open(Class<T> screen, int index, Bundle state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("index_position", index);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        T activity = (state == null ? controller.setup() : controller.setup(state)).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View page(Activity activity, int position) {
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        // requireView throws while the fragment has no view, so the position must be one the pager
        // has already built, such as the current page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).requireView();
    }

    @Test
    public void startsOnTheGivenPhotoWithItsTitleAndImage() throws Exception {
        Activity activity = open(Gallery218157_Content.class, 2, null);
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());

        View page = page(activity, 2);
        String title = activity.getResources().getStringArray(R.array.Gallery218157_photo_titles)[2];
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        ImageView photo = page.findViewById(R.id.photo);
        // As in the grid checks, this waits up to 500 rounds of idling and 10 ms sleeps for a pool
        // thread to decode the photo and post it.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void selectingAPageShowsItAndClearsPageState() {
        Activity activity = open(Gallery218158_Content.class, 1, null);
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        // Any non-null marker works; the screen's page-selection handling must reset it to null.
        pager.pageState = new Object();

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pager.getCurrentItem());
        assertNull(pager.pageState);
    }

    @Test
    public void captionStateIsSavedAndRestored() {
        Gallery218156_Content activity = open(Gallery218156_Content.class, 0, null);
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.caption_area).getVisibility());
        Bundle saved = new Bundle();
        activity.onSaveInstanceState(saved);
        // A default of true makes a missing CaptionState key fail as well as a true one.
        assertFalse(saved.getBoolean("CaptionState", true));

        Bundle shown = new Bundle();
        // Restoring with true must make the newly built page show its caption area, the opposite
        // of the first check.
        shown.putBoolean("CaptionState", true);
        Activity restored = open(Gallery218156_Content.class, 0, shown);
        assertEquals(View.VISIBLE, page(restored, 0).findViewById(R.id.caption_area).getVisibility());
    }

    @Test
    public void optionsMenuOffersShareAndWallpaperButNoCaptions() {
        for (Class<? extends Activity> screen : List.of(Gallery218156_Content.class,
                Gallery218157_Content.class, Gallery218158_Content.class)) {
            Activity activity = open(screen, 0, null);
            // Invalidating and then idling makes the screen build its menu, so the shadow can
            // return it.
            activity.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            Menu menu = shadowOf(activity).getOptionsMenu();
            assertNotNull(screen.getSimpleName(), menu.findItem(R.id.share));
            assertNotNull(screen.getSimpleName(), menu.findItem(R.id.set_as_wallpaper));
            // No viewer menu may have a captions item; the message names the screen that fails.
            assertNull(screen.getSimpleName(), menu.findItem(R.id.captions));
        }
    }
}
