/*
 * Shows the photos bundled as app assets in a swipeable pager, one fragment per entry of the
 * photo_files string array, and lets the user share a photo, set it as wallpaper or toggle
 * captions. Sharing copies the asset into the app's files directory and hands it out through a
 * file provider. Setting a wallpaper first makes sure write storage permission is held, then
 * copies the asset to a public Pictures folder, looks it up in or adds it to MediaStore, and
 * offers a "set as" chooser; if no app can take it, a helper fallback or a direct WallpaperManager
 * call is used. The captionState flag is read by the adapter when pages are created and pushed to
 * live pages through weak references. The wallpaperPending flag links the direct wallpaper calls
 * to the broadcast receiver that onCreate registers and onDestroy unregisters.
 */
package com.mivorio.dev397326.app1035927;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

public class Gallery218158_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one checker is shared by every instance; isParentReachable asks it with the
	 * "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new ParentChecker();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingIndex = -1;
	/**
	 * Set to 2 in ensureStoragePermission; onRequestPermissionsResult only acts on case 2, so the
	 * two must stay equal.
	 */
	private int storageRequestCode;

	private boolean useIntentIndex = true;
	/**
	 * Gates the wallpaper context menu entry, the options menu item and all work in
	 * setWallpaperAt.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the captions item and a fresh start hides captions.
	 */
	private boolean captionsEnabled = false;

	/**
	 * Used for handling system change wallpaper.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * True when the system wallpaper is being changed; used to catch system wallpaper change event.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Flipped by the captions menu item, saved and restored under "CaptionState", and handed to
	 * each fragment that getItem creates.
	 */
	private boolean captionState = captionsEnabled;
	/**
	 * Obtained in onCreate and passed to every page fragment, so all pages share one cache.
	 */
	private ImageCache imageCache = null;

	/**
	 * Saves the given asset to the Pictures directory so that it can be utilized by the set-as dialog.
	 *
	 * @param index      the index of the asset to copy
	 * @param isWallpaper true if image will be used to set wallpaper
	 * @return the URI of the image, or null
	 */
	private Uri saveAssetToPictures(int index, boolean isWallpaper) {
		Uri imageUri = null;
		File imageFile = null;
		// An empty path means the index is out of range or its entry is blank; nothing is copied
		// and null is returned.
		String wallpaperPath = getPhotoPath(index);

		if (wallpaperPath != "") {
			Uri uri = Uri.parse(wallpaperPath);
			if (uri != null) {
				String filename = uri.getLastPathSegment();
				// The extension keeps its dot, so "p1.jpg" gives ".jpg".
				String extension = filename.substring(filename.lastIndexOf("."));

				// Wallpaper copies always use the base name "wallpaper" with the asset's
				// extension, so repeated sets give wallpaper.jpg, wallpaper1.jpg and so on through
				// uniqueFilePath.
				if (isWallpaper) {
					if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						extension = ".jpg";
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						extension = ".jpg";
						filename = "image";
					}
				}

				File sdcardFolder;
				// Level 8 and up use the public Pictures directory API; older levels build the
				// same place by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= 8) {
					sdcardFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "LionKing Wallpapers HD");
				} else {
					sdcardFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "LionKing Wallpapers HD");
				}

				if (!sdcardFolder.exists()) {
					// The mkdirs result is ignored; if the folder cannot be created, the copy
					// below fails with IOException, which is reported there.
					sdcardFolder.mkdirs();
				}

				String filePath = sdcardFolder.getAbsolutePath();

				if (filePath != null) {
					filePath = Gallery218158_Content.uniqueFilePath(filePath, filename, extension);
				}

				if (filePath != null) {
					// The URI is returned even when the copy fails; the partial file is removed
					// then, so callers find no file there.
					imageUri = Uri.parse(filePath);

					if (imageUri != null) {
						imageFile = new File(imageUri.getPath());
					}
				}

				if (imageFile != null) {
					try {
						// Save file
						copyAssetToFile(getResources().getAssets().openFd(wallpaperPath), imageFile);

						// Let media scanner know about it
						Intent scannedIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						// Asks the media scanner to index the new file; setWallpaperAt still
						// inserts a MediaStore row itself when its query finds none.
						scannedIntent.setData(imageUri);
						this.sendBroadcast(scannedIntent);
					} catch (IOException exception) {
						exception.printStackTrace();
						// A partial copy is removed so that it is not offered as the wallpaper.
						imageFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return imageUri;
	}

	/**
	 * Update the given base filename so that it is not the same as an existing file.
	 *
	 * @param path the file path to check
	 * @param baseFilename the base filename (i.e., no extension)
	 * @param extension the file extension
	 * @return the unique file path (with file:// prefix) as a string
	 */
	private static String uniqueFilePath(String path, String baseFilename, String extension) {
		// Define some working variables
		String filename = baseFilename + extension;
		File fileQuery = new File(path, filename);
		// Counting starts at 1 and goes before the extension: if wallpaper.jpg and wallpaper1.jpg
		// exist, the loop stops at wallpaper2.jpg.
		int postfix = 0;

		// Check the name and update if needed
		while (fileQuery.exists()) {
			postfix++;
			filename = baseFilename + postfix + extension;
			fileQuery = new File(path, filename);
		}

		// Return the new name with the file:// prefix added back
		return "file://" + path + File.separator + filename;
	}

	private void ensureStoragePermission() {
		// There are three paths: when already granted the current page is set at once; after an
		// earlier refusal a dialog explains and its OK button asks again; otherwise the system
		// prompt is shown directly. Answers arrive in onRequestPermissionsResult.
		storageRequestCode = 2;
		// Check if we have permission
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// User has failed to grant access before. Explain why we need it
				String dialogMessage = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Check which button was pressed
						switch (which) {
							// Only the OK button acts; Cancel falls through and simply closes the
							// dialog.
							case DialogInterface.BUTTON_POSITIVE:
								// User has asked to be asked for permission
								ActivityCompat.requestPermissions(Gallery218158_Content.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										storageRequestCode);
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setMessage(dialogMessage)
						.setPositiveButton(android.R.string.ok, clickHandler)
						.setNegativeButton(android.R.string.cancel, clickHandler)
						.create()
						.show();
			} else {
				// Show the permissions dialog now
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			// Permission is already granted, so just set the wallpaper
			setWallpaperAt(this.viewPager.getCurrentItem());
		}
	}

	private void updateFragmentAt(int position, boolean showCaptions, boolean animate) {
		// The bounds check matters because onPageScrolled also passes position + 1, which is past
		// the end while on the last page.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// instantiateItem returns the fragment already attached at that position or creates
			// one, and also records it in fragmentRefs.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(showCaptions, animate);
			}
		}
	}

	/**
	 * Copies the content of an asset file descriptor to a file.
	 *
	 * @param afd source AFD
	 * @param out target file
	 * @throws IOException if an error occurs when copying
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File out) throws IOException {
		InputStream in = null;
		OutputStream os = null;

		try {
			// Copies in 8 KB chunks until read reports -1 at end of stream.
			byte[] buffer = new byte[8192];
			int read;

			in = new BufferedInputStream(afd.createInputStream());
			// Opening the FileOutputStream creates the target file or truncates an existing one.
			os = new BufferedOutputStream(new FileOutputStream(out));

			while ((read = in.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The input is closed before the output; closing the output flushes its buffer, so a
			// write error can also surface here and reach the caller, which then deletes the file.
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Intent createShareIntent(int position) {
		Intent shareIntent = null;

		// The result is null when sharing is off, the position has no image, or any step of the
		// copy or URI lookup throws.
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String imagePath = getPhotoPath(position);

			if (imagePath != "") {
				String extension = imagePath.substring(imagePath.lastIndexOf("."));
				// The copy is named after the current time in milliseconds plus the asset's
				// extension, so each share writes a new file in getFilesDir.
				String filename = System.currentTimeMillis() + extension;
				File outputFile = new File(getFilesDir(), filename);

				// Copy the image to the files directory so it can be shared through the file provider
				try (InputStream in = getAssets().open(imagePath);
						FileOutputStream outputStream = new FileOutputStream(outputFile)) {
					byte buff[] = new byte[1024];
					int read;
					while ((read = in.read(buff, 0, buff.length)) > 0) {
						outputStream.write(buff, 0, read);
					}
					outputStream.close();
					in.close();
					// The authority is the package name plus ".provider"; the copy lives in
					// getFilesDir, where that provider serves it from.
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider",
							outputFile);

					// Lets the receiving app read the content URI without holding any storage
					// permission.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				catch (Exception ex) {
					shareIntent = null;
				}
			} else {
				shareIntent = null;
			}
		}

		return shareIntent;
	}

	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);

			if (shareIntent != null) {
				// Wraps the send intent in a chooser titled with share_using; a null share intent
				// stays null, so callers start nothing.
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}

			return shareIntent;
		}
		else {
			return null;
		}
	}

	private String getPhotoPath(int position) {
		String wallpaperPath;
		String[] photoFiles;

		// Re-read from resources on each call, so the array is the single source for both paths
		// and the page count.
		photoFiles = getResources().getStringArray(R.array.Gallery218158_photo_files);

		// An empty entry is a blank slot.
		if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			// For example, entry "p1.jpg" becomes
			// "Gallery218158/gallery_1035927_397326_218158/p1.jpg", which is opened through the
			// AssetManager.
			wallpaperPath = "Gallery218158/gallery_1035927_397326_218158/" + photoFiles[position];
		} else {
			wallpaperPath = "";
		}

		return wallpaperPath;
	}

	private void setWallpaperAt(int position) {
		if (wallpaperEnabled) {
			// Below level 9 without chooser support, the asset is streamed straight into
			// WallpaperManager; every other case goes through the copy and "set as" chooser route.
			if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.isChooserSupported()) {
				String wallpaperPath = getPhotoPath(position);

				if (wallpaperPath != "") {
					try {
						// Set the system wallpaper.
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(wallpaperPath);
						WallpaperManager.getInstance(this).setStream(in);
						in.close();

						getActivityTitleForAnalytics();
					} catch (IOException exception) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					String wallpaperPath = getPhotoPath(position);

					if (wallpaperPath != "") {
						// wallpaperEnabled is true on this path, so the copy gets the "wallpaper"
						// base name.
						Uri imageUri = saveAssetToPictures(position, wallpaperEnabled);
						File imageFile = new File(imageUri.getPath());
						String imagePath = imageFile.getAbsolutePath();
						Uri fileUri = null;
						// Looks for the MediaStore row whose DATA column equals the copy's
						// absolute path; the scan requested during the copy may not have run yet.
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=? ",
								new String[]{imagePath},
								null);

						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							// An existing row is reused: id 42 gives EXTERNAL_CONTENT_URI with
							// "/42" appended.
							fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imagePath);

							fileUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (fileUri != null) {
							// ACTION_ATTACH_DATA with an image type lists the apps that can use
							// the image, such as wallpaper and contact-photo pickers.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

							intent.setDataAndType(fileUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// Grants the chosen app access to the MediaStore URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								this.startActivity(chooser);
							} catch (ActivityNotFoundException exception1) {
								// With no app for the chooser, the helper's fallback comes first;
								// only without it is the asset set directly, with wallpaperPending
								// marking it as this activity's change.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										if (wallpaperPath != "") {
											try {
												// Set the system wallpaper.
												wallpaperPending = true;
												InputStream in = getResources().getAssets().open(wallpaperPath);
												WallpaperManager.getInstance(this).setStream(in);
												in.close();

												getActivityTitleForAnalytics();
											} catch (IOException exception) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery218158_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		// The unpinned styles map to their pinned counterparts; any other style is returned
		// unchanged.
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share, 2 is
		// consumed without action, and any other goes to the superclass.
		int position = viewPager.getCurrentItem();

		if (position != -1) {
			switch (item.getGroupId()) {
				case 1: // wallpaper
					if (wallpaperEnabled) {
						ensureStoragePermission();
					}
					handled = true;
					break;
				case 2:
					// Do nothing
					handled = true;
					break;
				case 3: // share
					if (shareEnabled) {
						Intent shareChooser = createShareChooser(position);
						if (shareChooser != null) {
							this.startActivity(shareChooser);
						}
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery218158_activity_title);

		// A restored bundle without the key gives true; a fresh start uses captionsEnabled.
		captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		imageCache = ImageCache.getInstance(this);

		// Register a Broadcast Receiver for changing system wallpaper
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for this screen's density to set the gap between pages.
		this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics()));
		this.viewPager.setAdapter(pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			int indexPosition = -1;
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				// -1 means no index was passed, and the pager stays on page 0; otherwise it jumps
				// there without animation.
				indexPosition = extras.getInt("index_position", -1);
			}

			if (indexPosition != -1) {
				this.viewPager.setCurrentItem(indexPosition, false);
			}
		}

		LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		// The same banner load runs again in onDelayedAdLoad.
		AdBannerLoader.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// The group id, not the item id, is what onContextItemSelected switches on.
			menu.add(1, Menu.NONE, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, Menu.NONE, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuShare = null;

		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// remove the menu items that aren't helpful
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Added here instead of from the menu resource; its id R.id.share is what
			// onOptionsItemSelected matches.
			menuShare = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuShare != null) {
				menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuShare != null) {
					menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuShare.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
	}

	@Override
    public void onDestroy () {
        super.onDestroy();

		// Clean up our Broadcast Receiver
		unregisterReceiver(wallpaperReceiver);
    }

	/**
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to
	 *         proceed, true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();

		switch (menuItemId) {
			case R.id.captions:
				// The current page animates the change; other live pages update without animation
				// through fragmentRefs, and pages made later read captionState in getItem.
				captionState = !captionState;

				int viewPagerIndex = this.viewPager.getCurrentItem();
				updateFragmentAt(viewPagerIndex, captionState, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment pageFragment = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					if (fragmentRef != null) {
						// A cleared or collected reference yields null, and that page is skipped.
						pageFragment = fragmentRef.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
					if (i != viewPagerIndex && fragment != null) {
						fragment.setCaptionVisible(captionState, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				// No wallpaperEnabled check is needed here because onCreateOptionsMenu removes
				// this item when wallpaper is disabled.
				ensureStoragePermission();
				return true;
			case R.id.share:
				int position = this.viewPager.getCurrentItem();
				Intent shareChooser = createShareChooser(position);
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// If the current page is scrolling show the next sequential page as well.
		updateFragmentAt(position, captionState, false);
		updateFragmentAt(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int position) {
		this.viewPager.pageState = null;
		updateFragmentAt(position, captionState, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Only one permission is requested, so only the first result is checked; a refusal
				// does nothing.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted. Write file to storage and set wallpaper
					setWallpaperAt(this.viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key that onSaveInstanceState writes and onCreate reads.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("CaptionState", captionState);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * The {@code BroadcastReceiver} for changing system wallpaper.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only set the pending false when we receive the event
			if (wallpaperPending) {
				// Notify the user
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				// Wallpaper has finished, cancel any pending operations
				wallpaperPending = false;
			}
		}
	}

	/**
	 * The Adapter for the view pager containing the {@link PhotoViewerFragment}s.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position; weak references let destroyed pages be collected, and
		 * destroyItem clears the reference but keeps the key.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// The count is the length of photo_files; getItem indexes the titles and captions
			// arrays with the same position, so each needs at least as many entries.
			return Gallery218158_Content.this.getResources().getStringArray(R.array.Gallery218158_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;
			Resources resources = Gallery218158_Content.this.getResources();

			if (resources != null) {
				// Retrieve the details from resources
				String[] photoFiles = resources.getStringArray(R.array.Gallery218158_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery218158_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery218158_photo_captions);

				// Make sure we have valid data
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The fragment gets captionState as it stands when the page is created; later
					// toggles reach it through fragmentRefs.
					fragment = PhotoViewerFragment.newInstance("Gallery218158/gallery_1035927_397326_218158/" + photoFiles[position],
							photoTitles[position],
							photoCaptions[position],
							Gallery218158_Content.this.captionState,
							imageCache);
				}
			}

			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Any older reference for this position is cleared and replaced, so the map follows
			// the fragment the pager now holds.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}
}
