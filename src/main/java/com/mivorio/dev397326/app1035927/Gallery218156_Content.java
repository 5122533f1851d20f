/*
 * Runs a full-screen photo viewer that pages through images bundled as app assets, with optional
 * captions, sharing and set-as-wallpaper. The photo list comes from parallel string-array
 * resources. PhotoPagerAdapter builds one PhotoViewerFragment per page and keeps weak references
 * to live pages so a caption toggle can reach them. Sharing copies the asset into app-private
 * files and exposes it through a FileProvider. Setting a wallpaper first needs storage write
 * permission, then copies the asset to public Pictures, finds or inserts a MediaStore row and
 * offers an attach-data chooser, or writes the wallpaper directly. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast for a wallpaper change only while
 * wallpaperPending is set.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev397326.app1035927.ads.AdPlacement;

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

/**
 * Activity that also listens to its own pager's page events. onCreate registers it with
 * setOnPageChangeListener, so caption state is reapplied as pages are dragged and selected.
 */
public class Gallery218156_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate. applyCaptionState and the captions toggle read it to find the page
     * fragments.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;
    int themeColor = -1;
    /**
     * When true, onCreate opens the pager at the page named by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once when the activity is constructed. It gates the wallpaper context item, the
     * wallpaper options item and all of setWallpaperAt.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Static, so one checker is shared by every instance of this activity. isParentReachable
     * passes it this activity and the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private boolean shareEnabled = true;
    /**
     * Set to 2 by requestWallpaperPermission before the rationale dialog reads it, so the dialog
     * asks with the same code that onRequestPermissionsResult accepts.
     */
    private int storageRequestCode = 0;
    /**
     * While false, onCreateOptionsMenu removes the captions item, so the toggle cannot be reached
     * from the menu.
     */
    private boolean captionsEnabled = false;
    /**
     * Starts equal to captionsEnabled. A restored state overrides it, and a missing key defaults
     * to true rather than to this value.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate and handed to each page fragment in getItem, so every page uses the
     * same cache instance.
     */
    private ImageCache imageCache = null;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset to false if that
     * call fails. The receiver reads it to decide whether to toast, then clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * Final and created with the activity, so onCreate registers and onDestroy unregisters the
     * same instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        /**
         * Reacts to any ACTION_WALLPAPER_CHANGED broadcast, whatever its source. A toast appears
         * only when this activity has just written a wallpaper itself, and clearing the flag makes
         * it show once.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery218156_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery218156_Content.this.wallpaperPending = false;
            }

        }
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery218156_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Turns the unpinned detail styles into their pinned versions. For example, UnpinnedNoImage
     * becomes PinnedNoImage, and UnpinnedWithBackgroundImage becomes PinnedWithBackgroundImage.
     * Any other style ID from super is returned as is.
     */
    protected int getDetailOverridesResId() {
        int detailResId = super.getDetailOverridesResId();
        return detailResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage
                ? R.style.DetailOverrides_PinnedWithBackgroundImage
                : (detailResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailResId);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Both entries use item id 0 and differ only by group: 1 for wallpaper and 3 for share.
     * onContextItemSelected therefore switches on the group id, not the item id.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * The parent class names come from the activity_000_classes string-array resource.
     */
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Caption state is restored before the adapter is built, so pages created by getItem start
     * with the right visibility. The receiver registered here is unregistered in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery218156_activity_title);
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        this.imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        // The cast requires the photo_main layout set by setContentView to hold a PhotoViewPager
        // with id pager.
        this.viewPager = (PhotoViewPager) this.findViewById(R.id.pager);
        // The page gap is 16dp converted to pixels.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOnPageChangeListener(this);
        // For example, an "index_position" extra of 3 opens on page 3 with no scroll animation. A
        // missing extra or a value of -1 leaves the pager on page 0.
        if (this.useIntentIndex) {
            int index = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }

        // The banner is loaded into the contentAdLayout container with the CONTENT placement.
        // onDelayedAdLoad repeats the same call.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
    }

    /**
     * Loads the content banner again into the same container after the base class's delayed-load
     * step.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * The share item is added in code rather than inflated. It gets the fixed id R.id.share, so
     * onOptionsItemSelected can handle it in the same switch as the inflated items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                // Keeps the share action on the toolbar.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the captions, share and wallpaper items. Any other id goes to super. The
     * default label sits between the cases, but Java matches the cases by value, so share and
     * set_as_wallpaper still reach their own branches.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is updated with isFragmentVisible set to true. Every other live
                // page gets false.
                this.captionsVisible = !this.captionsVisible;
                int position = this.viewPager.getCurrentItem();
                this.applyCaptionState(position, this.captionsVisible, true);

                // Only fragments still reachable through their weak reference are updated. Pages
                // created later pick up captionsVisible in getItem.
                for (int i = 0; i < this.adapter.getCount(); ++i) {
                    Fragment pageFragment = null;
                    // Keys are page positions. An entry stays in the map after destroyItem clears
                    // it, so get() on it returns null and that page is skipped.
                    WeakReference<Fragment> fragRef = this.adapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        pageFragment = fragRef.get();
                    }

                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if (i != position && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                break;
            default:
                selected = super.onOptionsItemSelected(item);
                break;
            case R.id.share:
                Intent shareIntent = this.createShareChooser(this.viewPager.getCurrentItem());
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                break;
            case R.id.set_as_wallpaper:
                this.requestWallpaperPermission();
        }

        return selected;
    }

    /**
     * Group 1 asks for wallpaper permission, group 3 shares the current page and group 2 is
     * consumed with no action. Other groups go to super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = this.viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.requestWallpaperPermission();
                    }
                    return true;
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = this.createShareChooser(position);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Like onCreate, this defaults to true when the "CaptionState" key is missing.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stores the caption toggle under "CaptionState". onCreate and onRestoreInstanceState read
     * that same key.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onPageScrollStateChanged(int position) {
    }

    /**
     * Clears the pager's pageState before applying the caption state to the newly selected page.
     */
    public void onPageSelected(int position) {
        this.viewPager.pageState = null;
        this.applyCaptionState(position, this.captionsVisible, false);
    }

    /**
     * While dragging, the page at position and the one to its right can both be on screen, so both
     * get the caption state. Past the last page, position + 1 falls out of range and is ignored by
     * applyCaptionState.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.applyCaptionState(position, this.captionsVisible, false);
        this.applyCaptionState(position + 1, this.captionsVisible, false);
    }

    /**
     * Out-of-range positions are ignored. For example, with 5 photos, position 5 does nothing.
     * FragmentStatePagerAdapter.instantiateItem returns the fragment already attached at that
     * position, or builds one through getItem. The override also records a weak reference to it.
     */
    private void applyCaptionState(int position, boolean captionState, boolean isFragmentVisible) {
        if (position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionState, isFragmentVisible);
            }
        }

    }

    /**
     * Request code 2 is stored in storageRequestCode and reused by the rationale dialog.
     * onRequestPermissionsResult only acts on code 2, so both paths must use the same value.
     */
    private void requestWallpaperPermission() {
        this.storageRequestCode = 2;
        // If storage write access is already held, the wallpaper is set at once with no prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the platform reports that it should, for
            // example after an earlier denial. Otherwise the request goes straight to the system
            // prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String wallpaperPermissionRequest = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button but the positive one dismisses without asking for the
                        // permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }

                        ActivityCompat.requestPermissions(Gallery218156_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery218156_Content.this.storageRequestCode);
                    }
                };
                (new AlertDialog.Builder(this)).setMessage(wallpaperPermissionRequest).setPositiveButton(android.R.string.ok, clickHandler).setNegativeButton(android.R.string.cancel, clickHandler).create().show();
            } else {
                // The literal 2 matches the value stored in storageRequestCode and checked in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setWallpaperAt(this.viewPager.getCurrentItem());
        }

    }

    /**
     * Other request codes go to super. Only one permission is requested here, so only
     * grantResults[0] is checked. A denial or an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            boolean granted;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }

            if (granted) {
                int currentItemIndex = this.viewPager.getCurrentItem();
                this.setWallpaperAt(currentItemIndex);
            }
        }

    }

    /**
     * Has two routes. The first streams the asset straight into WallpaperManager. The second
     * copies the asset to public storage, resolves a MediaStore content Uri for the copy and
     * offers it through an ACTION_ATTACH_DATA chooser.
     */
    private void setWallpaperAt(int currentItemIndex) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.isChooserSupported()) {
                String imageToSetAsWallpaper = this.photoAssetPath(currentItemIndex);
                if (imageToSetAsWallpaper != "") {
                    try {
                        // Set before setStream, so the broadcast that the change triggers finds
                        // the flag and shows the success toast.
                        this.wallpaperPending = true;
                        AssetManager assetManager = this.getResources().getAssets();
                        InputStream inputStream = assetManager.open(imageToSetAsWallpaper);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String imageToSetAsWallpaper = this.photoAssetPath(currentItemIndex);
                if (imageToSetAsWallpaper != "") {
                    Uri wallpaperData = this.prepareWallpaperUri(currentItemIndex, this.wallpaperEnabled);
                    File wallpaperDatafile = new File(wallpaperData.getPath());
                    String wallpaperDatafilePath = wallpaperDatafile.getAbsolutePath();
                    ContentResolver resolver = this.getContentResolver();
                    String[] projection = new String[]{MediaStore.Images.Media._ID};
                    // The query matches rows whose DATA column equals the copied file's absolute
                    // path, such as .../Pictures/<folder>/wallpaper1.jpg.
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = new String[]{wallpaperDatafilePath};
                    Cursor imagesCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    Uri contentUri;
                    // An existing row gives a content Uri from its _ID. For example, id 42 becomes
                    // EXTERNAL_CONTENT_URI followed by /42.
                    if (imagesCursor != null && imagesCursor.moveToFirst()) {
                        int id = imagesCursor.getInt(imagesCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperDatafile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, wallpaperDatafilePath);
                        contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        contentUri = null;
                    }
                    if (imagesCursor != null) {
                        imagesCursor.close();
                    }

                    if (contentUri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Read and write grants let the receiving app open the image.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String setAsTitle = this.getString(R.string.set_as_chooser_title);
                        Intent setAsIntent = Intent.createChooser(intent, setAsTitle);
                        // NEW_TASK is added to the chooser intent before it is started.
                        setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();

                        try {
                            this.startActivity(setAsIntent);
                        } catch (ActivityNotFoundException notFound) {
                            // Only when no activity handles the chooser does the code try
                            // WallpaperHelper's fallback, or failing that, write the asset
                            // directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                // No app handles "set as": apply the wallpaper directly
                                try {
                                    if (imageToSetAsWallpaper != "") {
                                        this.wallpaperPending = true;
                                        AssetManager assetManager = this.getResources().getAssets();
                                        InputStream inputStream = assetManager.open(imageToSetAsWallpaper);
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                        inputStream.close();
                                        this.getActivityTitleForAnalytics();
                                    }
                                } catch (IOException ioError) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException nullError) {
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private Uri prepareWallpaperUri(int currentItemIndex, boolean isWallpaperImage) {
        String filePath = this.photoAssetPath(currentItemIndex);
        if (filePath != "") {
            Uri wallpaperDataUri = Uri.parse(filePath);
            if (wallpaperDataUri != null) {
                File targetFile = null;
                String fileName = wallpaperDataUri.getLastPathSegment();
                // The extension is taken from the last dot, so an asset named sunset.png gives
                // .png. With isWallpaperImage set, the target becomes wallpaper.png or a numbered
                // variant.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String prefix;
                if (isWallpaperImage) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        prefix = "wallpaper";
                    } else {
                        extension = ".jpg";
                        prefix = "wallpaper";
                    }
                } else if (fileName != null && !"".equals(fileName)) {
                    prefix = fileName;
                } else {
                    extension = ".jpg";
                    prefix = "image";
                }

                File dir;
                // On API 8 and later, the public Pictures directory comes from the platform.
                // Earlier versions build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir = new File(picturesDir, File.separator + "LionKing Wallpapers HD");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "LionKing Wallpapers HD");
                }

                // mkdirs' result is not checked. If the directory cannot be created, the copy
                // below fails with IOException, which is reported there.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String targetPath = dir.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFileUri(targetPath, prefix, extension);
                }

                Uri savedUri;
                if (targetPath != null) {
                    savedUri = Uri.parse(targetPath);
                    if (savedUri != null) {
                        targetFile = new File(savedUri.getPath());
                    }
                } else {
                    savedUri = null;
                }

                if (targetFile != null) {
                    try {
                        Resources resources = this.getResources();
                        AssetManager assetManager = resources.getAssets();
                        AssetFileDescriptor fd = assetManager.openFd(filePath);
                        copyAssetToFile(fd, targetFile);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed so that it is not offered as the wallpaper.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return savedUri;
            }
        }

        return null;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. For example, a 20,000-byte asset is read as
     * 8192, 8192 and 3616 bytes. Copy and close errors are logged and rethrown, so
     * prepareWallpaperUri can delete the target and toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException copyError) {
            copyError.printStackTrace();
            throw copyError;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }

        }

    }

    /**
     * Builds an ACTION_SEND share intent. It copies the asset into
     * app-private files under a millisecond-timestamp name, for example 1700000000000.jpg. The
     * file is then exposed through the "<package>.provider" FileProvider authority with read
     * permission. Any failure during the copy returns null.
     */
    private Intent createShareIntent(int currentItemIndex) {
        if (this.shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String filePath = this.photoAssetPath(currentItemIndex);
            if (filePath == "") {
                return null;
            } else {
                String extension = filePath.substring(filePath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(this.getFilesDir(), fileName);

                AssetManager manager = this.getAssets();
                try (InputStream openInputStream = manager.open(filePath);
                        FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];

                    while (true) {
                        int byteArrayLength;
                        // The loop ends on the first read of 0 or fewer bytes, and the streams are
                        // closed then. If an exception is thrown earlier, the try closes them.
                        if ((byteArrayLength = openInputStream.read(buffer, 0, 1024)) <= 0) {
                            fileOutputStream.close();
                            openInputStream.close();
                            Context context = this.getApplicationContext();
                            String providerAuthority = this.getPackageName() + ".provider";
                            Uri uriFromFile = FileProviderWrapper.getUriForFile(context, providerAuthority, file);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uriFromFile);
                            return shareIntent;
                        }

                        fileOutputStream.write(buffer, 0, byteArrayLength);
                    }
                } catch (Exception copyError) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * This returns null when sharing is disabled or the copy failed. Both menu paths then start
     * nothing.
     */
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent shareIntent = this.createShareIntent(position);
            if (shareIntent != null) {
                String title = this.getString(R.string.share_using);
                // The share intent is wrapped in a chooser titled with the share_using string.
                return Intent.createChooser(shareIntent, title);
            }
        }

        return null;
    }

    /**
     * The photo_main layout must contain the pager and contentAdLayout views that onCreate looks
     * up by id.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Returns an empty string for an out-of-range position or a blank array entry, and callers
     * compare against "" to skip work. Otherwise the file name is prefixed with the fixed asset
     * folder, so entry a.jpg becomes that folder path plus a.jpg.
     */
    private String photoAssetPath(int position) {
        Resources resources = this.getResources();
        String[] photoFilenames = resources.getStringArray(R.array.Gallery218156_photo_files);
        return position >= 0 && position < photoFilenames.length && !"".equals(photoFilenames[position]) ? "Gallery218156/gallery_1035927_397326_218156/" + photoFilenames[position] : "";
    }

    private static String uniqueFileUri(String dir, String fileName, String extension) {
        String name = fileName + extension;
        int i = 0;

        for (File file = new File(dir, name); file.exists(); file = new File(dir, name)) {
            i++;
            name = fileName + i + extension;
        }

        return "file://" + dir + File.separator + name;
    }

    /**
     * Inner class, so it reads resources, captionsVisible and imageCache from the enclosing
     * activity each time a page is built.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page position to the fragment last instantiated there. Weak references keep the map
         * from holding destroyed fragments alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the file, title and caption arrays with the same index. The title and caption
         * arrays need at least as many entries as the file array, whose length getCount reports.
         * Caption visibility is captured at build time, so later toggles reach this page only
         * through setCaptionVisible.
         */
        public final Fragment getItem(int position) {
            Resources resources = Gallery218156_Content.this.getResources();
            if (resources != null) {
                String[] photoFilenames = resources.getStringArray(R.array.Gallery218156_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery218156_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery218156_photo_captions);
                if (photoFilenames != null && photoTitles != null && photoCaptions != null) {
                    String photoUrl = "Gallery218156/gallery_1035927_397326_218156/" + photoFilenames[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];
                    return PhotoViewerFragment.newInstance(photoUrl, photoTitle, photoCaption, Gallery218156_Content.this.captionsVisible, Gallery218156_Content.this.imageCache);
                }
            }

            return null;
        }

        /**
         * The page count is the length of the file-name array, read from resources on every call.
         */
        public final int getCount() {
            Resources resources = Gallery218156_Content.this.getResources();
            String[] photoFilenames = resources.getStringArray(R.array.Gallery218156_photo_files);
            return photoFilenames.length;
        }

        /**
         * Any older reference for this position is cleared before the new one is stored, so the
         * map holds one reference per position.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment pageFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> prevFragmentRef = this.fragmentRefs.get(position);
                if (prevFragmentRef != null) {
                    prevFragmentRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(pageFragment));
            }

            return fragment;
        }

        /**
         * Clears the reference but keeps the map key. Lookups then yield null until
         * instantiateItem stores a new fragment for that position.
         */
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            WeakReference<Fragment> prevFragmentRef = this.fragmentRefs.get(position);
            if (prevFragmentRef != null) {
                prevFragmentRef.clear();
            }
        }
    }
}
