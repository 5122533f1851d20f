/*
 * Shows a grid of photos bundled as assets and lets the user open one, set it as wallpaper, or
 * share it from a long-press menu. onCreate sizes square thumbnails from the display and attaches
 * PhotoAdapter. Its view holders send taps to onPhotoClick and build a context menu whose group id
 * picks the action and whose item id carries the adapter position, both read back in
 * onContextItemSelected. Wallpaper requests pass a storage permission check, keep the position in
 * selectedItemId across the asynchronous request, and end in applyAsWallpaper.
 * wallpaperChangePending links a direct wallpaper set to the receiver that reports success;
 * onCreate registers that receiver and onDestroy unregisters it.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery218156 extends MivorioActivity implements PhotoClickListener {
    /**
     * Request code used by the rationale dialog's OK button; it is set to 2 before the dialog
     * appears, matching the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo picked for wallpaper, kept while the permission request is
     * pending so onRequestPermissionsResult can still apply it.
     */
    private int selectedItemId;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 marks the colour as unresolved; onCreate asks ThemeResolver only while the field holds
     * that marker.
     */
    int themeColor = -1;
    /**
     * Static so the static nested PhotoViewHolder can read these flags when it decides which menu
     * entries to offer.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static ParentChecker parentChecker = new ParentChecker();
    private int lastSelectedIndex = -1;

    /**
     * True from just before a direct WallpaperManager set until the change broadcast arrives or
     * the set fails with IOException.
     */
    private boolean wallpaperChangePending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();
    /**
     * thumbnailSize and columnCount are derived from the display in onCreate and stay 0 until
     * then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value gives a plain vertical list.
     */
    private int layoutType = 1;

    private Uri prepareWallpaperUri(final int position, boolean asWallpaper) {
        String wallpaperFilePath = getPhotoPath(position);
        if (wallpaperFilePath == "") return null;

        // The asset-relative path parses as a relative Uri, so its last segment is the asset's
        // file name, for example "x.jpg".
        Uri uri = Uri.parse(wallpaperFilePath);
        if (uri == null) return null;

        String fileName = uri.getLastPathSegment();
        // The extension keeps its dot: "x.jpg" gives ".jpg", and uniqueFileUri appends it
        // unchanged.
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (asWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }

        File dir;
        // API 8 and newer have getExternalStoragePublicDirectory; older builds assemble the same
        // Pictures path from the storage root.
        if (Build.VERSION.SDK_INT >= 8) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "LionKing Wallpapers HD");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "LionKing Wallpapers HD");
        }
        // Creates the folder and any missing parents before a free file name is picked inside it.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String uriString = dir.getAbsolutePath();
        if (uriString != null) uriString = uniqueFileUri(uriString, fileName, extension);

        uri = null;
        if (uriString != null) {
            uri = Uri.parse(uriString);
        }

        File dst = null;
        if (uri != null) {
            dst = new File(uri.getPath());
        }

        if (dst != null) {
            try {
                // AssetManager.openFd throws IOException for an asset stored compressed in the
                // package, and that lands in the catch below.
                AssetFileDescriptor wallpaperAssetFile = getResources().getAssets().openFd(wallpaperFilePath);
                copyAssetToFile(wallpaperAssetFile, dst);

                // The media scanner broadcast asks the system to index the new file, so the
                // MediaStore query in applyAsWallpaper can find it by path.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);
                sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed so that it is not offered as the wallpaper.
                dst.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return uri;
    }

    private static String uniqueFileUri(String directory, String name, String extension) {
        int index = 0;
        String file = name + extension;
        File f = new File(directory, file);
        while (f.exists()) {
            index++;
            file = name + index + extension;
            f = new File(directory, file);
        }
        return "file://" + directory + File.separator + file;
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks, creating or truncating the file. Any
     * IOException is printed and rethrown, so the caller can delete the partial copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor inputAsset, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte [] buffer = new byte[8192];
            int bytesRead;

            in = new BufferedInputStream(inputAsset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed whether or not the copy succeeded; closing the buffered
            // output also flushes its last chunk to disk.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position straight onto R.array.Gallery218156_photo_files; a position outside the
     * array throws ArrayIndexOutOfBoundsException. An empty entry returns an empty string, which
     * every caller treats as "no photo".
     */
    private String getPhotoPath(int itemIndex) {

        String[] photoFiles = getResources().getStringArray(R.array.Gallery218156_photo_files);
        if (!"".equals(photoFiles[itemIndex])) {
            // PhotoAdapter builds the same folder prefix for thumbnails, so both sets of images
            // resolve under one asset folder.
            String basePath = "Gallery218156/gallery";
            basePath += "_1035927_397326_218156";
            return basePath + "/" + photoFiles[itemIndex];
        }
        return "";
    }

    /**
     * Does nothing when wallpaper is disabled. On API 9 or later, or when WallpaperHelper reports
     * chooser support, it copies the photo out with prepareWallpaperUri and turns the file into a
     * MediaStore content Uri for an ATTACH_DATA chooser. If no activity can handle that,
     * WallpaperHelper's fallback is shown when one exists; otherwise the asset is streamed
     * straight into WallpaperManager. Older builds take the direct stream path at once.
     */
    private void applyAsWallpaper(final int position) {
        if (!wallpaperEnabled) return;

        if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.isChooserSupported()) {
            if (wallpaperEnabled) {
                String wallpaperFilePath = getPhotoPath(position);
                if (wallpaperFilePath == "") return;

                Uri uri = prepareWallpaperUri(position, wallpaperEnabled);
                File f = new File(uri.getPath());
                String path = f.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                // Looks up an existing MediaStore row by absolute file path, because the scan
                // requested in prepareWallpaperUri may or may not have indexed the file yet.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{path}, null);
                // A found row with id 42 becomes EXTERNAL_CONTENT_URI/42. With no row, an existing
                // file is inserted to get a new content Uri, and a missing file leaves no Uri, so
                // no chooser is started.
                if(cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (f.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    uri = null;
                }
                // The cursor is closed on every branch that obtained one, after its id has been
                // read.
                if (cursor != null) cursor.close();
                Intent setAsWallpaper = null;
                if (uri != null) {
                    setAsWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsWallpaper.setDataAndType(uri, "image/*");
                    setAsWallpaper.putExtra("mimeType", "image/*");
                    // The grants let whichever app the user picks read and write the content Uri
                    // for this request.
                    setAsWallpaper.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    setAsWallpaper = Intent.createChooser(setAsWallpaper, getString(R.string.set_as_chooser_title));
                    setAsWallpaper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (setAsWallpaper != null) {
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(setAsWallpaper);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (wallpaperFilePath != "") {
                                    try {
                                        // Set before setStream so the WALLPAPER_CHANGED broadcast
                                        // that follows is recognised as this activity's and
                                        // acknowledged with a toast.
                                        wallpaperChangePending = true;

                                        // The direct path reads the bundled asset itself, not the
                                        // copy in external storage.
                                        InputStream is = getResources().getAssets().open(wallpaperFilePath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(is);
                                        is.close();

                                        getActivityTitleForAnalytics();

                                    } catch (IOException ex) {
                                        wallpaperChangePending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                                // Fallback failed; nothing else to try
                            }
                        }
                    }
                }
            }
        } else {
            final String wallpaperFilePath = getPhotoPath(position);
            if (wallpaperFilePath == "") return;

            try {
                // Same direct set as the fallback above: flag first, stream the asset, and clear
                // the flag with a failure toast on IOException.
                wallpaperChangePending = true;

                InputStream is = getResources().getAssets().open(wallpaperFilePath);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                wallpaperManager.setStream(is);
                is.close();

                getActivityTitleForAnalytics();

            } catch (IOException ex) {
                wallpaperChangePending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the Gallery218156_Content activity, resolved by name at run time, with the tapped
     * position under "index_position". CLEAR_TOP brings back an instance already in the task
     * instead of stacking another one. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> photoContentClass = Class.forName("com.mivorio.dev397326.app1035927.Gallery218156_Content");
            Intent photoContentIntent = new Intent(this, photoContentClass);
            photoContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            photoContentIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, photoContentIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery218156_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Class names come from a resource array, so the parent list changes without code changes.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group id selects the action (1 wallpaper, 2 no action, 3 share) and item id is the adapter
     * position set in onCreateContextMenu. An item id of -1, which a holder without a position
     * produces, goes straight to the superclass. Wallpaper needs WRITE_EXTERNAL_STORAGE because
     * the photo is copied into public storage. Without it, a rationale dialog or a direct request
     * is shown, and the result arrives in onRequestPermissionsResult with code 2.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int contextItemId = item.getItemId();
        if (contextItemId == -1) {
            return super.onContextItemSelected(item);
        }
        switch(item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The code and position are stored before any prompt, because the dialog
                    // callback and the permission result run later.
                    permissionRequestCode = 2;
                    selectedItemId = contextItemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String prompt = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Only OK requests the permission; Cancel uses the
                                            // same listener but matches no case, so the dialog
                                            // just closes.
                                            ActivityCompat.requestPermissions(Gallery218156.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            (new AlertDialog.Builder(this))
                                    .setMessage(prompt)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        applyAsWallpaper(selectedItemId);
                    }
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String shareFile = getPhotoPath(contextItemId);
                        if (shareFile != "") {
                            // The stream Uri is the app's FileAssetProvider authority followed by
                            // the asset-relative path, so the provider gets the same path
                            // getPhotoPath returned.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev397326.app1035927.provider.FileAssetProvider/" + shareFile));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            // An empty asset path leaves no intent, so nothing is started for that
                            // position.
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The receiver is registered first so it already listens before any wallpaper action;
     * onDestroy removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        if (themeColor == -1) {
            themeColor = ThemeResolver.resolveColor(this);
        }

        setToolbarTitle(R.string.Gallery218156_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // A thumbnail starts at a third of the shorter side, and the column count is rounded
            // up so the cells fill the width. On 1080x1920: min(360,640)=360 gives 3 columns and
            // 360 px cells. On 1920x1080: 360 gives 5.33, rounded up to 6 columns, then 1920/6=320
            // px cells.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double)thumbnailSize)
                ++columnCount;
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // The default label falls through to case 0, so any unknown layoutType gets a linear
            // list.
            switch (layoutType) {
                default:
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is added only in grid mode; the list layout has no gaps.
            if (layoutType == 1) {
                float spacing = 4.0F;
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, spacing));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loads a banner into contentAdLayout; onDelayedAdLoad repeats the same call when a
        // delayed load is signalled.
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only code 2 is handled here, and it returns without calling the superclass; any other code
     * goes to the superclass. A cancelled request gives empty arrays, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Storage permission granted; save the image and set it.
                    applyAsWallpaper(selectedItemId);

                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Gets every system wallpaper change while registered, including changes made by other apps.
     * It shows the success toast only while a direct set is pending, then clears the flag so each
     * set is acknowledged once.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

    /**
     * Shows one cell per entry of photo_index_files, with images fetched through the shared
     * ImageCache at the size chosen in onCreate.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int thumbnailSize;
        int photoIndexArrayRes = R.array.Gallery218156_photo_index_files;
        String[] photoFileNames;
        Resources resources;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFileNames = resources.getStringArray(photoIndexArrayRes);
            this.thumbnailSize = size;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFileNames.length;
        }

        /**
         * The ImageView is tagged with the requested path before the cache call. When the cache
         * returns a drawable at once, it is shown and the tag is cleared; otherwise the tag keeps
         * the path while the ImageLoadTask passed to loadDrawable is pending.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            if (vh != null && vh.thumbnail != null) {
                String basePath = "Gallery218156/gallery";
                basePath += "_1035927_397326_218156";
                String thumbnailFile = basePath + "/" + photoFileNames[position];
                ImageLoadTask task = new ImageLoadTask(vh.thumbnail, thumbnailFile);
                vh.thumbnail.setTag(thumbnailFile);
                BitmapDrawable bitmap = imageCache.loadDrawable(thumbnailFile, task);
                if (bitmap != null) {
                    vh.thumbnail.setImageDrawable(bitmap);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new row is inflated from index_grid_entry and given the same square size and
            // click listener.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            PhotoViewHolder holder = new PhotoViewHolder(rowView, thumbnailSize, clickListener);
            return holder;
        }

        /**
         * Forwards taps to the listener and builds the per-item context menu; the menu listener is
         * attached only when at least one menu action is enabled.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int size, PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The params are LinearLayout ones, which fits a LinearLayout parent around
                    // the thumbnail; they make each cell a square of the computed size.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is
                    // not bound, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group ids 1 and 3 and the position as item id are exactly what
                    // onContextItemSelected decodes.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
