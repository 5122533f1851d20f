/*
 * Robolectric tests that open each gallery and viewer screen, fire its share and set-as-wallpaper
 * actions through context items or options menu clicks, and check what the screen hands on: the
 * chooser intent, the content URI inside it, the bytes behind that URI and the files written under
 * Pictures. Each test builds its screens fresh. The helpers unwrap the chooser, map a screen class
 * to its photo's asset path, find the folder the copies land in, and read bytes from assets or
 * through the content resolver for comparison.
 */
package com.mivorio.dev397326.app1035927;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Setting a photo as wallpaper and sharing it, from the grids (long press) and the viewers
 * (options menu or long press), driven through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {
    private static final String ASSET_AUTHORITY = "com.mivorio.dev397326.app1035927.provider.FileAssetProvider";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Order matters: the first two entries are the grids and the rest are viewers, so subList(2,
     * 5) picks the viewers, and the index in the wallpaper test sets the expected file name.
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(Gallery218156.class, Gallery218157.class,
            Gallery218156_Content.class, Gallery218157_Content.class, Gallery218158_Content.class);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registering this provider under the MediaStore authority makes it answer the screens'
        // media inserts, so the wallpaper test can query the new row back.
        Robolectric.setupContentProvider(LegacyMediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void gridShareOffersTheAssetThroughTheAssetProvider() throws IOException {
        for (Class<? extends Activity> grid : List.of(Gallery218156.class, Gallery218157.class)) {
            Activity activity = Robolectric.buildActivity(grid).setup().get();
            // Group 3 is the share action; with item id 1 the test expects the grid to share
            // photo_2, the second photo.
            activity.onContextItemSelected(contextItem(3, 1));

            Intent send = chosen(activity);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String path = photoPath(grid, 2);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The URI is the asset provider authority followed by the asset path unchanged, such
            // as .../Gallery218156/gallery_1035927_397326_218156/photo_2.jpg.
            assertEquals(Uri.parse("content://" + ASSET_AUTHORITY + "/" + path), stream);
            assertArrayEquals(asset(path), read(stream));
            // The provider must also answer a metadata query: the display name is the file name
            // and the size equals the asset's byte count.
            try (Cursor cursor = app.getContentResolver().query(stream, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("photo_2.jpg",
                        cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
                assertEquals(asset(path).length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            }
        }
    }

    @Test
    public void missingAssetIsReportedWithItsUri() {
        Uri uri = Uri.parse("content://" + ASSET_AUTHORITY + "/Gallery218156/missing.jpg");
        FileNotFoundException e = assertThrows(FileNotFoundException.class, () -> read(uri));
        // The exception message is R.string.unable_to_open_file formatted with the requested URI.
        assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
    }

    @Test
    public void viewerShareCopiesThePhotoIntoFilesAndServesItThroughTheFileProvider() throws IOException {
        for (Class<? extends Activity> viewer : SCREENS.subList(2, 5)) {
            Activity activity = Robolectric.buildActivity(viewer).setup().get();
            shadowOf(activity).clickMenuItem(R.id.share);

            Uri stream = chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM);
            // Viewer copies are served under a different authority than the grids' assets, and the
            // URI's last segment names the copy inside the app's files folder.
            assertEquals("com.mivorio.dev397326.app1035927.provider", stream.getAuthority());
            File copy = new File(app.getFilesDir(), stream.getLastPathSegment());
            // Every viewer is expected to share photo_1 of its own gallery.
            byte[] photo = asset(photoPath(viewer, 1));
            assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
            assertArrayEquals(photo, read(stream));
        }
    }

    @Test
    public void viewerShareStartsNothingWhenThePhotoCannotBeCopied() throws IOException {
        // A plain file where the files folder should be makes every copy into it fail.
        File files = app.getFilesDir();
        // The assertion makes sure the folder really was swapped for a file before any screen
        // runs.
        assertTrue(files.delete() && files.createNewFile());
        for (Class<? extends Activity> viewer : SCREENS.subList(2, 5)) {
            Activity activity = Robolectric.buildActivity(viewer).setup().get();
            shadowOf(activity).clickMenuItem(R.id.share);
            // The screen's name is the failure message, so a failing case shows which viewer
            // started something.
            assertNull(viewer.getSimpleName(), shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void wallpaperIsCopiedToPicturesUnderANewNameAndOfferedByItsMediaStoreUri() throws IOException {
        // With the permission already granted the screens copy at once instead of asking first.
        shadowOf(app).grantPermissions(WRITE);
        for (int i = 0; i < SCREENS.size(); i++) {
            Activity activity = Robolectric.buildActivity(SCREENS.get(i)).setup().get();
            activity.onContextItemSelected(contextItem(1, 0));

            // The expected names are wallpaper.jpg for i = 0, then wallpaper1.jpg up to
            // wallpaper4.jpg, because each screen finds the earlier screens' copies already in the
            // same folder.
            File copy = new File(wallpaperDir(), "wallpaper" + (i == 0 ? "" : i) + ".jpg");
            assertArrayEquals(asset(photoPath(SCREENS.get(i), 1)), Files.readAllBytes(copy.toPath()));
            Intent attach = chosen(activity);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            String data = attach.getDataString();
            // The data must be a row URI of the media images table ending in a numeric id.
            assertTrue(data, data.matches("content://media/external/images/media/\\d+"));
            // The row is looked up by its DATA path; its first column is compared with the id at
            // the end of the intent's URI.
            try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.MediaColumns.DATA + "=? ", new String[] {copy.getAbsolutePath()}, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(attach.getData().getLastPathSegment(), row.getString(0));
            }
        }
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetDirectlyAndItsChangeIsToasted() {
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // chooser cannot open and the screen must set the wallpaper through WallpaperManager
        // itself.
        shadowOf(app).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Gallery218158_Content.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);

        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet: the success toast comes from the wallpaper-changed broadcast, not from
        // setting the bitmap.
        assertNull(ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling the main looper delivers the broadcast to the screen's receiver before the toast
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionWritesNothing() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.onContextItemSelected(contextItem(1, 0));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Request code 2 is the one handed back below, so the screen treats the denial as an
            // answer to its own request.
            assertEquals(2, request.requestCode);

            activity.onRequestPermissionsResult(2, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
            String[] written = wallpaperDir().list();
            // list() gives null when the folder does not exist, and wallpaperDir falls back to
            // Pictures when no subfolder was made; either way nothing was written.
            assertTrue(written == null || written.length == 0);
            // The permission prompt is the only activity started: no chooser follows.
            assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void rationaleDialogAsksForThePermissionWithRequestCode2() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Asking for a rationale makes the screen show a dialog first rather than requesting
            // the permission directly.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
            activity.onContextItemSelected(contextItem(1, 0));
            assertNull(shadowOf(activity).getLastRequestedPermission());

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs anything the positive button posted to the main thread before the
            // request is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getSimpleName(), 2, shadowOf(activity).getLastRequestedPermission().requestCode);
        }
    }

    /**
     * Screens tell actions apart by group id (1 for wallpaper, 3 for share here) and photos by
     * item id.
     */
    private static RoboMenuItem contextItem(int groupId, int itemId) {
        RoboMenuItem item = new RoboMenuItem(itemId);
        item.setGroupId(groupId);
        return item;
    }

    /** The intent inside the chooser, the next activity that the screen started. */
    private static Intent chosen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the activity
        // started after this one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The asset path of a screen's photo, e.g. Gallery218156/gallery_1035927_397326_218156/photo_1.jpg. */
    private static String photoPath(Class<? extends Activity> screen, int number) {
        // Characters 7 to 12 of the class name are the six digits after "Gallery", so
        // Gallery218157_Content gives 218157.
        String gallery = screen.getSimpleName().substring(7, 13);
        return "Gallery" + gallery + "/gallery_1035927_397326_" + gallery + "/photo_" + number + ".jpg";
    }

    /** The one folder that the screens made under Pictures for their copies, or Pictures while there is none. */
    private static File wallpaperDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] folders = pictures.listFiles(File::isDirectory);
        if (folders == null || folders.length == 0) {
            return pictures;
        }
        // More than one folder under Pictures fails the test, since the copies should share one.
        assertEquals(1, folders.length);
        return folders[0];
    }

    private byte[] asset(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private byte[] read(Uri uri) throws IOException {
        // Opening through the content resolver goes to the provider's file opening code, and its
        // FileNotFoundException reaches the caller unchanged, which the missing-asset test relies
        // on.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}
