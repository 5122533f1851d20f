/*
 * Shows the photos of one gallery in a swipeable pager and lets the user share the current photo
 * or set it as wallpaper, from the options menu or a context menu. The photos are app assets
 * listed in a string-array resource. Sharing copies the asset into private app storage and offers
 * a provider URI through a chooser. Setting a wallpaper first checks write-storage permission,
 * copies the asset into a Pictures subfolder, finds or adds its MediaStore row, then offers an
 * attach-data chooser, falling back to WallpaperManager when no activity answers. Caption
 * visibility is one activity-wide flag that is kept in saved instance state and pushed to live
 * pages through weak references that the adapter holds.
 */
package com.mivorio.dev397326.app1035927;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import com.mivorio.dev397326.app1035927.ads.AdPlacement;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery218157_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one instance serves every copy of this activity; in this class only
     * isParentReachable reads it.
     */
    private static ParentChecker navigationHelper = new ParentChecker();
    PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    private boolean restorePosition = true;
    /**
     * Read once, when the activity object is built. It decides whether the wallpaper menu entries
     * appear and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * When false, the captions toggle is removed from the options menu, and captions start hidden
     * unless saved state says otherwise.
     */
    private boolean captionsEnabled = false;
    /**
     * Set to 2 just before permission is requested, so the rationale dialog asks with the same
     * code that onRequestPermissionsResult matches.
     */
    private int storagePermissionRequest;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager write and set back to false when that
     * write fails or when the change broadcast arrives. The success toast depends on it.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption visibility for every page. onCreate overwrites it from saved state and the
     * captions menu item flips it.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate and handed to every page fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    private static String uniqueFileUri(String directory, String baseName,
                                        String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int count = 0;
        while (file.exists()) {
            // Pre-increment, so the first numbered candidate uses 1, not 0.
            fileName = baseName + ++count + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset at the pager index into a subfolder of the public Pictures directory under
     * a unique name, then asks the media scanner to index it. Returns null only when the index has
     * no asset path. After a failed copy the URI is still returned but its file has been deleted,
     * which is why setAsWallpaper checks that the file exists before it adds a MediaStore row.
     */
    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(index);
        File targetFile = null;
        // getPhotoAssetPath returns the literal "" for a missing entry, and that literal is the
        // same interned object, so this identity check catches that case.
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                // The extension keeps its dot. For example, "sunset.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                String saveToWallpaperDir = isWallpaper ? "LionKing Wallpapers HD" : "LionKing Wallpapers HD";
                String baseName = filename;
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    // Wallpaper copies all start from the base name "wallpaper", so repeated sets
                    // produce wallpaper.png, wallpaper1.png, and so on.
                    baseName = "wallpaper";
                } else if (filename == null || "".equals(filename)) {
                    baseName = "image";
                    extension = ".jpg";
                }

                File targetDir = null;
                // On API 8 and later the standard public Pictures directory is used. Older systems
                // build the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    targetDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + saveToWallpaperDir);
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + saveToWallpaperDir);
                }

                // mkdirs result is not checked; if the directory cannot be made, the copy below
                // fails with an IOException that is reported there.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                String targetDirPath = targetDir.getAbsolutePath();
                String targetUri = null;
                if (targetDirPath != null) {
                    targetUri = uniqueFileUri(targetDirPath, baseName, extension);
                }
                Uri targetUriFinal = null;
                if (targetUri != null) {
                    targetUriFinal = Uri.parse(targetUri);
                    if (targetUriFinal != null) {
                        // The path of the parsed file URI turns back into the absolute path that
                        // uniqueFileUri checked.
                        targetFile = new File(targetUriFinal.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(
                                assetPath), targetFile);
                        // The scan broadcast lets the media store index the new file, so the
                        // MediaStore query in setAsWallpaper can find it.
                        Intent scanFileIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUriFinal);
                        sendBroadcast(scanFileIntent);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A partial copy is removed so that it is not offered as the wallpaper.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return targetUriFinal;
            }
        }
        return null;
    }

    /**
     * When permission is already granted it goes straight to setAsWallpaper for the current page.
     * Otherwise it requests permission, first showing an explanation dialog when the system asks
     * for one. A grant comes back through onRequestPermissionsResult, which then calls
     * setAsWallpaper.
     */
    private void checkStoragePermission() {
        storagePermissionRequest = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery218157_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequest);
                                break;
                            // Cancel closes the dialog without requesting permission, so no
                            // wallpaper is set.
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickHandler)
                        .setNegativeButton(android.R.string.cancel, clickHandler)
                        .create();
                dialog.show();
            } else {
                // The literal 2 is the same code that storagePermissionRequest holds and that
                // onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Dispatches on the group id that onCreateContextMenu gave each item: 1 is wallpaper and 3 is
     * share. Group 2 is consumed without any action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareChooserIntent = createShareChooser(index);
                        // A null chooser means the share copy failed or sharing is off, so nothing
                        // is started.
                        if (shareChooserIntent != null) {
                            startActivity(shareChooserIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The adapter must be set on the pager before setCurrentItem, or the starting page could not
     * be chosen. The receiver registered here is released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery218157_activity_title);

        if (savedInstanceState != null) {
            // If the key is missing from a non-null saved state, captions default to visible
            // rather than to captionsEnabled.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages. For example, at a display density of
        // 2.0 the margin is 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The "index_position" extra picks the starting page. Passing false to
                // setCurrentItem jumps there without the scroll animation.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Each entry has its own group id and item id 0, because onContextItemSelected tells the
     * entries apart by group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0,
                    R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the base menu, removes entries for disabled features, and adds the share item in
     * code with the same R.id.share that onOptionsItemSelected handles. The share item always
     * shows as an action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Hide menu item for captions and wallpaper if disabled
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Only add share menu item here if sharing is enabled
        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Called again when the base class signals a late ad load, so the banner in the content
        // layout is requested once more.
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * Handles share, wallpaper and captions. Unlike the context-menu path, the wallpaper item here
     * does not check wallpaperEnabled itself, but that item was removed from the menu when the
     * feature is off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // As on the context-menu path, nothing is started when createShareChooser returns
            // null.
            case R.id.share:
                Intent shareChooserIntent = createShareChooser(this.viewPager
                        .getCurrentItem());
                if (shareChooserIntent != null) {
                    startActivity(shareChooserIntent);
                }
                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.captions:
                // Toggling the flag first means any page created later by getItem starts in the
                // new state.
                captionsVisible = !captionsVisible;
                int currentIndex = this.viewPager.getCurrentItem();
                // The current page gets true as the last argument, and every other live page gets
                // false in the loop below.
                applyCaptionState(currentIndex, captionsVisible, true);
                for (int i = 0; i < this.adapter.getCount(); ++i) {
                    Fragment cached = null;
                    // Only pages that have been instantiated and whose fragment is still reachable
                    // have a live reference. An entry may be missing or cleared, and those pages
                    // are skipped.
                    WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if ((i != currentIndex) && (fragment != null)) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both request paths in checkStoragePermission use code 2, so a grant from either one sets
        // the wallpaper of the page showing now.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.viewPager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    /**
     * Reads the flag before calling super, using the same key and the same default of true as
     * onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            captionsVisible = inState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key "CaptionState" is the one read back in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * While the user drags, the page at index and the one to its right can both be on screen, so
     * both get the current caption state. When index+1 is past the last page, applyCaptionState
     * ignores it.
     */
    @Override
    public final void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        applyCaptionState(index, captionsVisible, false);
        applyCaptionState(index + 1, captionsVisible, false);
    }

    /**
     * instantiateItem returns the fragment already at that position, or makes one through getItem,
     * and records a weak reference to it. The range check drops positions outside the pager; with
     * 10 photos, position 10 is ignored.
     */
    private void applyCaptionState(int position, boolean captionState, boolean immediate) {
        if ((position >= 0) && (position < this.adapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(this.viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionState, immediate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.pageState = null;
        // The newly selected page is synced in case it was created or scrolled in before the last
        // caption toggle.
        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery218157_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Copies in 8 KB chunks until read returns -1. IOExceptions are printed and rethrown so that
     * copyAssetToPictures can delete the partial file and show its toast. Both streams are closed
     * in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File targetFile)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    targetFile));
            for (int len; (len = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory under a name made from the current
     * time in milliseconds plus the asset's extension, such as <millis>.png. It then shares that
     * copy as a provider URI with read access granted. Any exception leads to a null return, so
     * callers start nothing.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            File shareFile = null;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String imagePath = getPhotoAssetPath(index);
            if (imagePath != "") {
                String extension = imagePath.substring(imagePath.lastIndexOf("."));
                // A new timestamp name per share keeps a second share of the same photo from
                // reusing an earlier copy's name.
                String fileName = System.currentTimeMillis() + extension;
                shareFile = new File(getFilesDir(), fileName);

                try (InputStream inputStream = getAssets().open(imagePath);
                        FileOutputStream fos = new FileOutputStream(shareFile)) {

                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    fos.close();
                    inputStream.close();

                    // The authority is the package name plus ".provider", and it must match the
                    // provider the app declares.
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", shareFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;
                } catch (final Exception ignored) {

                }

            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. Returns null when sharing is
     * off or the share copy failed.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a pager index to the asset path inside the gallery's fixed folder. For example, an
     * entry "a.jpg" becomes "Gallery218157/gallery_1035927_397326_218157/a.jpg". An index out of
     * range, or an empty entry, gives "".
     */
    private String getPhotoAssetPath(int index) {
        String filename = null;
        String[] filenames = getResources().getStringArray(
                R.array.Gallery218157_photo_files);
        if ((index >= 0) && (index < filenames.length)) {
            filename = filenames[index];
            if (!"".equals(filename)) {
                filename = "Gallery218157" + "/"
                        + "gallery_1035927_397326_218157" + "/" + filename;
            }
        }
        return (filename != null && !"".equals(filename)) ? filename : "";
    }

    /**
     * On API 9 and later, or when the helper reports chooser support, it copies the asset to
     * Pictures, finds the copy's MediaStore id by file path or adds a row if the file exists, and
     * offers an ACTION_ATTACH_DATA chooser. If no activity handles that, it shows the helper
     * fallback or writes the asset straight through WallpaperManager. Older systems without
     * chooser support take the direct write only.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if((Build.VERSION.SDK_INT >= 9) || (WallpaperHelper.isChooserSupported())) {
                if (wallpaperEnabled) {
                    String imagePath = getPhotoAssetPath(index);
                    if (imagePath != "") {
                        Uri imageUri = copyAssetToPictures(index, wallpaperEnabled);
                        // copyAssetToPictures returns null only for an empty asset path, which the
                        // check above has already ruled out.
                        File image = new File(imageUri.getPath());
                        String filePath = image.getAbsolutePath();
                        Uri contentUri = null;
                        ContentResolver cr = getContentResolver();
                        String[] projection = new String[] { Media._ID };
                        String selection = Media.DATA + "=? ";
                        String[] selectionArgs = new String[] { filePath };
                        // Looks the copy up by its absolute path in the DATA column to reuse an
                        // existing media row.
                        Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, projection,
                                selection, selectionArgs, null);
                        if (cur != null && cur.moveToFirst()) {
                            int id = cur.getInt(cur.getColumnIndex(Media._ID));
                            Uri baseUri = Media.EXTERNAL_CONTENT_URI;
                            // The content URI is the external images URI with the row id appended.
                            // For example, id 42 gives .../images/media/42.
                            contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                        } else if (image.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(Media.DATA, filePath);
                            // A row is added only when the media scanner has not indexed the file
                            // yet and the copy exists. If neither applies, contentUri stays null
                            // and nothing is offered.
                            contentUri = cr.insert(Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA lets the user pick which app uses the image, for
                            // example a launcher or a wallpaper setter. The read and write grants
                            // let that app open the media URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooserIntent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                Gallery218157_Content.this.startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException ane) {
                                if(WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // Set the wallpaper directly
                                    try {
                                        WallpaperManager wallpaperManager = WallpaperManager
                                                .getInstance(Gallery218157_Content.this);
                                        if (imagePath != "") {
                                            try {
                                                // Set before the write, because the change broadcast
                                                // that shows the success toast may arrive at any
                                                // time after setStream.
                                                wallpaperPending = true;
                                                InputStream stream = getResources()
                                                        .getAssets().open(imagePath);
                                                // The wallpaper is read straight from the packaged
                                                // asset, not from the copy in Pictures.
                                                wallpaperManager.setStream(stream);
                                                stream.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery218157_Content.this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {

                                    }

                                }
                            }
                        }
                    }
                }
            } else {
                // Set the wallpaper directly
                String imagePath = getPhotoAssetPath(index);
                if (imagePath != "") {
                    try {
                        WallpaperManager wallpaperManager = WallpaperManager
                                .getInstance(Gallery218157_Content.this);
                        // As in the fallback above, the flag is raised before the write, and the
                        // failure branch lowers it again so no success toast appears.
                        wallpaperPending = true;
                        InputStream stream = getResources()
                                .getAssets().open(imagePath);
                        wallpaperManager.setStream(stream);
                        stream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery218157_Content.this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The possible parent activities come from a resource array instead of being fixed in
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return (true);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return (false);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getDetailOverridesResId() {
        // Switches the two unpinned detail styles to their pinned versions. Any other style from
        // the superclass is returned unchanged.
        int defaultResId = super.getDetailOverridesResId();
        switch(defaultResId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage: {
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            }
            case R.style.DetailOverrides_UnpinnedNoImage: {
                return R.style.DetailOverrides_PinnedNoImage;
            }
        }
        return defaultResId;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * Supplies one PhotoViewerFragment per entry in the photo files array, and can destroy and
     * rebuild pages as the user swipes. It also keeps a weak reference to each live page by
     * position so the activity can reach them for caption changes.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let destroyed pages be garbage-collected even though the map still holds
         * an entry for their position.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its map entry is kept. A later get() then returns null,
            // and the captions loop skips it.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is read from the resource array on every call, so it always matches
            // the list getPhotoAssetPath indexes.
            return getResources().getStringArray(
                    R.array.Gallery218157_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoSources = resources
                        .getStringArray(R.array.Gallery218157_photo_files);
                String[] photoCaptions = resources
                        .getStringArray(R.array.Gallery218157_photo_titles);
                String[] photoDescriptions = resources
                        .getStringArray(R.array.Gallery218157_photo_captions);
                // The three arrays are read at the same position, so the titles and captions
                // arrays need at least as many entries as the files array.
                if ((photoSources != null) && (photoCaptions != null)
                        && (photoDescriptions != null)) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery218157" + "/"
                                    + "gallery_1035927_397326_218157" + "/"
                                    + photoSources[position],
                            photoCaptions[position],
                            photoDescriptions[position],
                            captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached for this position or creates
            // one through getItem. Either way, any older reference for the position is cleared and
            // replaced with this one.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                // record the fragment's position
                PhotoViewerFragment f = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs
                        .put(position, new WeakReference<Fragment>(f));
            }
            return obj;
        }

    }

    /**
     * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change. A toast appears only while
     * wallpaperPending is set, and the flag is then cleared, so each direct write gives at most
     * one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }
}
