/*
 * Covers the grid screens: thumbnails that arrive from background decoding, a tap that opens the
 * viewer at the tapped index, and the tag check in ImageLoadTask that keeps a late image out of a
 * view now waiting for another asset.
 */
package com.mivorio.dev397326.app1035927;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    private static RecyclerView showGrid(Activity activity) {
        // Idling the main looper lets the RecyclerView lay out its children before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recycler);
    }

    /**
     * True only when every laid-out cell shows a BitmapDrawable; a grid with no children counts as
     * loaded.
     */
    private static boolean allLoaded(RecyclerView recycler) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            if (!(thumbnail.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void gridShowsEachThumbnailOnceLoaded() throws Exception {
        RecyclerView recycler = showGrid(Robolectric.setupActivity(Gallery218156.class));
        assertEquals(3, recycler.getChildCount());
        // Decoding runs on the cache's pool threads and posts to the main looper, so the loop
        // idles and sleeps for up to 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && !allLoaded(recycler); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(allLoaded(recycler));
    }

    @Test
    public void tapOnCellOpensViewerAtThatPhoto() {
        Activity activity = Robolectric.setupActivity(Gallery218157.class);
        RecyclerView recycler = showGrid(activity);
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery218157_Content.class.getName(), started.getComponent().getClassName());
        // The tapped adapter position travels in the index_position extra, so position 1 must
        // arrive as 1; -1 marks a missing extra.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void lateLoadLeavesViewWaitingForAnotherPath() {
        String pathA = "Gallery218156/gallery_1035927_397326_218156/thumb_1.jpg";
        String pathB = "Gallery218156/gallery_1035927_397326_218156/thumb_2.jpg";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(pathB);

        // run is called on this thread and idle then runs its posted step; since the view's tag
        // names B, the A image must leave both drawable and tag untouched.
        new ImageLoadTask(view, pathA).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(view.getDrawable());
        assertEquals(pathB, view.getTag());
    }
}
