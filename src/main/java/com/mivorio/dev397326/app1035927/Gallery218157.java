/*
 * Shows a grid of photo thumbnails bundled as app assets, opens a detail screen when one is
 * tapped, and offers long-press actions to set a photo as wallpaper or to share it. The adapter
 * reads asset names from a string array, sizes each square cell from the screen width, and reports
 * taps and context-menu choices back to the activity by adapter position. Setting a wallpaper
 * first checks the write-storage permission and keeps the position in pendingItemId, so
 * onRequestPermissionsResult can resume after a grant. The photo is then copied into public
 * picture storage, found in or added to the media store, and handed to a "set as" chooser, with
 * WallpaperManager as a fallback. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while wallpaperPending is set.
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
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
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

public class Gallery218157 extends MivorioActivity implements PhotoClickListener
{
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	GalleryAdapter adapter;
	/**
	 * Request code used by the rationale dialog's permission request; it is set to
	 * WRITE_PERMISSION_REQUEST before any request so the result is recognised.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position of the photo picked for wallpaper, kept across the asynchronous permission
	 * request.
	 */
	private int pendingItemId;
	/**
	 * -1 means the colour is not resolved yet; onCreate fills it in.
	 */
	int themeColor = -1;
	private int lastPosition = -1;
	
	private int thumbnailSize=0;
	private int columnCount=0;
	/**
	 * 1 selects a grid with spacing; 0 or any other value gives a single-column list.
	 */
	private int layoutMode=1;

	/**
	 * Static so the nested view holder can read it when it decides which menu entries and
	 * listeners to add.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private static boolean shareEnabled=true;

	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Set just before WallpaperManager.setStream and cleared on failure or by the receiver, so
	 * only a wallpaper change started here produces the success toast.
	 */
	private boolean wallpaperPending = false;
	// Broadcast receiver for receiving wallpaper change notifications
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();


	private Uri prepareWallpaperUri(int pos, boolean asWallpaper) {
		String assetFilename = getPhotoPath(pos);
		
		if (assetFilename != "") {
			// get a source Uri
			Uri uri = Uri.parse(assetFilename);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension keeps its dot, so "beach.jpg" gives ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				// With asWallpaper set, the base name is always replaced by "wallpaper" and only
				// the source extension is kept, so repeated saves collide and get numbered.
				if (asWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						// if the image from the asset file doesn't have any kind of name use a default name
						fileName = "wallpaper";
						extension = ".jpg";
					}
					else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}

				}
				else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}
				File dir;
				// On API 8 and later the system's public Pictures directory is used; older
				// versions build the same location by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "LionKing Wallpapers HD");
				}
				else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "LionKing Wallpapers HD");
				}

				// Missing parent folders are created so the copy can open its output file there.
				if (!dir.exists()) {
					dir.mkdirs();

				}

				String dstFilename = dir.getAbsolutePath();
				if (dstFilename != null) {
					dstFilename = Gallery218157.uniqueFileUri(dstFilename, fileName, extension);
				}
				Uri dstUri = null;
				File dstFile = null;
				if (dstFilename != null) {
					dstUri = Uri.parse(dstFilename);
					if (dstUri != null) {
						dstFile = new File(dstUri.getPath());
					}
				}
				if (dstFile != null) {
					try {
						// copy the file from the assets
						AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetFilename);
						Gallery218157.copyAsset(assetFD, dstFile);
						
						// The media scanner broadcast gets the new picture indexed so gallery apps
						// and the media store can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
					}
					catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed so that it is not offered as the wallpaper.
						dstFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}

					// The Uri is returned even when the copy threw; the caller then finds no file
					// there and offers nothing.
					return dstUri;
				}
			}
		}
		return null;
	}

	private static String uniqueFileUri(String baseDir, String baseName, String suffix) {
		String filename = baseName + suffix;
		File dstFile = new File(baseDir, filename);
		int collisions = 0;
		while (dstFile.exists()) {
			collisions++;
			filename = baseName + collisions + suffix;
			dstFile = new File(baseDir, filename);

		}

		filename = "file://" + baseDir + File.separator + filename;
		return filename;
	}

	/**
	 * Streams the asset into dst in 8 KiB chunks. A read or write error is logged and rethrown so
	 * the caller can delete the partial file, and an error while closing the streams is rethrown
	 * as well.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			int bytesReceived;
			is = new BufferedInputStream(src.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(dst));

			// read returns -1 at the end of the stream; only bytesReceived bytes are written each
			// time because the last chunk is usually shorter than the buffer.
			while ((bytesReceived = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesReceived);

			}

		}
		catch (IOException e) {
			e.printStackTrace();

			throw e;
		}
		finally {
			try {
				if (is != null) {
					is.close();

				}
				if (os != null) {
					os.close();

				}
			}
			catch (IOException e) {
				e.printStackTrace();

				throw e;
			}
		}
	}
	/**
	 * Maps a grid position to an asset path using the photo_files array; an empty entry gives "",
	 * which callers treat as no photo. The adapter draws thumbnails from a different array, so a
	 * position selects the full-size entry at the same index here.
	 */
	private String getPhotoPath(int pos) {
		String[] photoFileNames = getResources().getStringArray(R.array.Gallery218157_photo_files);
		String path = "";
		if (!"".equals(photoFileNames[pos])) {
			path = "Gallery218157/gallery_1035927_397326_218157/" + photoFileNames[pos];
		}
		return path;
	}
	/**
	 * Does nothing unless wallpapers are enabled. On Gingerbread and later, or when the helper
	 * reports chooser support, it shares a media-store Uri of an external copy through a "set as"
	 * chooser. Otherwise it streams the asset straight into WallpaperManager.
	 */
	private void setAsWallpaper(int pos) {
		InputStream is = null;
		String assetFilename;
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported()) {
				Uri dstUri = null;
				// Get a Uri and use the "set picture as" facility
				if (wallpaperEnabled) {
					assetFilename = getPhotoPath(pos);
					if (assetFilename != "") {
						// prepareWallpaperUri copies the asset file to an external file
						dstUri = prepareWallpaperUri(pos, wallpaperEnabled);
						ContentResolver cr = null;
						File dstFile = new File(dstUri.getPath());
						String dstFilePath = dstFile.getAbsolutePath();
						boolean fileExists = dstFile.exists();
						Uri insertedUri = null;

						cr = getContentResolver();
						// Looks for an existing media-store row whose DATA column holds this path,
						// so that row's id is reused instead of a second row being inserted.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=? ", new String[] {dstFilePath}, null);

						if (cursor != null && cursor.moveToFirst()) { 
							int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(idIndex);
							insertedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else {
							// A row is inserted only for a file that exists; if the copy failed,
							// no Uri is built and no chooser is shown.
							if (fileExists) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, dstFilePath);
								insertedUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (cursor != null) {
							cursor.close();
						}
						if (insertedUri != null) {
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setAsIntent.setDataAndType(insertedUri, "image/*");
							setAsIntent.putExtra("mimeType", "image/*");
							// Lets the app chosen in the chooser read and write the content Uri.
							int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
							setAsIntent.addFlags(flags);

							Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							try {
								startActivity(chooser); 
							}
							catch (ActivityNotFoundException e) {
								// When no app handles the "set as" action, the helper's fallback
								// screen is used if one is available; otherwise the asset is
								// written directly to WallpaperManager.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
									return;
								}
								// fall back to setting the wallpaper directly
								try {
									String filename = getPhotoPath(pos);
									if (filename != "") {
										// Set before setStream so that the wallpaper-changed
										// broadcast it triggers produces the success toast.
										wallpaperPending = true;

										is = getResources().getAssets().open(filename);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										wallpaperManager.setStream(is);
										is.close();

										getActivityTitleForAnalytics();

									}
								}
								catch (IOException e2) {
									// Clearing the flag on failure keeps a later, unrelated
									// wallpaper change from showing a success toast.
									wallpaperPending = false;
									Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
									toast.show();
								}
								catch (NullPointerException e3) {
								}
							}
						}
					}
				}
			}
			else {
				try {
					assetFilename = getPhotoPath(pos);
					if (assetFilename != "") {
						wallpaperPending = true;
						is = getResources().getAssets().open(assetFilename);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(is);
						is.close();
						getActivityTitleForAnalytics();
					}
				}
				catch (IOException e) {
					wallpaperPending = false;
					Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}


	/**
	 * Used by both permission-request paths and matched in onRequestPermissionsResult.
	 */
	private static final int WRITE_PERMISSION_REQUEST = 2;

	/**
	 * Opens the detail activity named after this class plus "_Content", looked up by reflection,
	 * and passes the tapped position as "index_position". CLEAR_TOP brings an existing instance
	 * forward instead of stacking a new one.
	 */
	@Override
	public void onPhotoClick(int position)
	{
		String className = "com.mivorio.dev397326.app1035927.Gallery218157" + "_Content";
		Class<?> nextClass;

		try {
			nextClass = Class.forName(className);
			Intent intent = new Intent(this, nextClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);

			ActivityLauncher.start(this, intent);
		}
		catch (ClassNotFoundException e) {
			// the content activity is missing; nothing is opened
		}
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery218157_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Menu items carry the adapter position as their item id and the action as their group id: 1
	 * is wallpaper and 3 is share, as set in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					permissionRequestCode = WRITE_PERMISSION_REQUEST;
					// The position is saved before the permission check because a grant arrives
					// later in onRequestPermissionsResult, which reads pendingItemId.
					pendingItemId = itemId;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When the system says a rationale should be shown, a dialog explains the
						// request first, and only its positive button goes on to ask for the
						// permission.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which != DialogInterface.BUTTON_POSITIVE) {
										return;
									}
									ActivityCompat.requestPermissions(Gallery218157.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								}
							};
							new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							return true;
						}
						ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_REQUEST);
						return true;
					}
					setAsWallpaper(pendingItemId);
				}
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent shareChooser;
					if (shareEnabled) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String path = getPhotoPath(itemId);
						if (path != "") {
							// Sharing passes a content Uri served by the app's asset file
							// provider, and this path never asks for storage permission.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev397326.app1035927.provider.FileAssetProvider/" + path));
							shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
						else {
							shareChooser = null;
						}
					}
					else {
						shareChooser = null;
					}
					if (shareChooser != null) {
						startActivity(shareChooser);
						return true;
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Handled groups return true even when nothing was started.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		if (themeColor == -1) {
			themeColor = ThemeResolver.resolveColor(this);
		}
		setToolbarTitle(R.string.Gallery218157_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The initial cell size is a third of the shorter side. For a 1000x1800 display that
			// is min(333, 600) = 333, giving 1000 / 333 = 3 columns. Because 1000 / 333.0 is about
			// 3.003, the count rounds up to 4, and the size is then recomputed as 1000 / 4 = 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			// round the column count up
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;
			}
			// Recomputing from the final column count makes the cells fill the width, apart from
			// the remainder that integer division drops.
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			// Declared as LinearLayoutManager because GridLayoutManager extends it, so either mode
			// fits the variable.
			LinearLayoutManager manager;
			switch (layoutMode) {
			case 0:
				manager = new LinearLayoutManager(this);
				break;
			case 1:
				manager = new GridLayoutManager(this, columnCount);
				break;
			default:
				manager = new LinearLayoutManager(this);
				break;
			}
			layoutManager = manager;
			recyclerView.setLayoutManager(layoutManager);
			adapter = new GalleryAdapter(this, thumbnailSize, this);
			// Spacing between cells is added only in grid mode.
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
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
		unregisterReceiver(wallpaperReceiver);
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
	 * Only the write-storage request is handled here: a grant resumes the wallpaper action for
	 * pendingItemId, and a denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != WRITE_PERMISSION_REQUEST) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(pendingItemId);
		}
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
	 * Creates one cell for each entry of the photo_index_files array and gets thumbnails through
	 * the shared ImageCache.
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter {
		private ImageCache thumbnailCache = null;
		int fileArrayId = R.array.Gallery218157_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] fileNames;
		private int thumbnailSize;
		private PhotoClickListener listener;

		public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			thumbnailCache = ImageCache.getInstance(context);
			resources = context.getResources();
			fileNames = resources.getStringArray(fileArrayId);
			this.thumbnailSize = thumbnailSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
			if (viewHolder != null && viewHolder.thumbnail != null) {
				String path = "Gallery218157/gallery_1035927_397326_218157/" + fileNames[position];
				ImageLoadTask target = new ImageLoadTask(viewHolder.thumbnail, path);
				// The view is tagged with the path before the cache lookup. On a cache hit the
				// drawable is shown at once and the tag is cleared; otherwise the tag stays and
				// the image is left to target.
				viewHolder.thumbnail.setTag(path);
				BitmapDrawable drawable = thumbnailCache.loadDrawable(path, target);
				if (drawable != null) {
					viewHolder.thumbnail.setImageDrawable(drawable);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
			View view = LayoutInflater.from(group.getContext()).inflate(R.layout.index_grid_entry, group, false);
			return new ThumbnailViewHolder(view, thumbnailSize, listener);
		}

		/**
		 * Forces each thumbnail to a square of size pixels, and registers the context menu only
		 * when at least one of the wallpaper and share actions is enabled.
		 */
		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public ThumbnailViewHolder(View view, int size, PhotoClickListener listener) {
				super(view);
				this.listener = listener;
				view.setOnClickListener(this);
				if (Gallery218157.wallpaperEnabled || Gallery218157.shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}

			@Override
			public final void onClick(View view) {
				if (listener != null) {
					int adapterPosition = getAdapterPosition();
					listener.onPhotoClick(adapterPosition);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
				// The position is stored as the item id so onContextItemSelected knows which photo
				// was pressed, while the group id picks the action.
				int adapterPosition = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (Gallery218157.wallpaperEnabled) {
					menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
				}
				if (Gallery218157.shareEnabled) {
					menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Receives every wallpaper change while registered, but shows a toast only when
	 * wallpaperPending is set, then clears the flag so one change gives one toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

}
