/*
 * Shows one gallery's bundled asset photos in a swipeable pager, where the user can toggle
 * captions, share a photo or set it as wallpaper. Photo paths come from the
 * Gallery180891_photo_files array, and getPhotoPath and PhotoPagerAdapter.getItem both add the
 * same asset-folder prefix. Setting a wallpaper starts in setAsWallpaper, which secures the
 * storage permission and reaches applyWallpaperAt either at once or later through
 * onRequestPermissionsResult. applyWallpaperAt copies the asset to public storage, resolves a
 * MediaStore URI and offers it to a "set as" chooser, falling back to the picker or to
 * WallpaperManager. The wallpaperPending flag is shared with WallpaperChangeReceiver, and
 * captionsVisible is saved across recreation and pushed to created pages through the adapter's
 * weak-reference map.
 */
package com.mivorio.dev772101.app877330;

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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery180891_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so one helper serves every instance. In this class only isParentReachable uses it.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int startIndex = -1;
	/**
	 * Gates the initial-page lookup in onCreate. Nothing here changes it, so the index_position
	 * extra is always honored.
	 */
	private boolean scrollToIndex = true;
	/**
	 * Fixed when the activity is constructed. It controls the options-menu item, the context-menu
	 * item and applyWallpaperAt.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	/**
	 * Nothing here changes it. It adds the share options-menu item and the group 3 context item,
	 * and it gates createShareIntent.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false, the captions menu item is removed. It also gives captionsVisible its starting
	 * value.
	 */
	private boolean captionsAvailable = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set only just before a direct WallpaperManager write. The receiver clears it after its
	 * toast, and a failed write clears it too.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in order, so captionsAvailable is already set here. onCreate and
	 * onRestoreInstanceState overwrite the value from saved state.
	 */
	private boolean captionsVisible = captionsAvailable;
	/**
	 * Filled in onCreate and passed to every page fragment the adapter builds.
	 */
	private ImageCache imageCache = null;
	/**
	 * Set by setAsWallpaper before any request. The rationale dialog's listener reads it later,
	 * when the user taps OK.
	 */
	private int permissionRequestCode;

	/**
	 * Copies the bundled asset for this page into a subfolder of the public Pictures directory. In
	 * wallpaper mode the base name is always "wallpaper" and the asset's extension is kept.
	 * fileUri is set before the copy, so a URI is returned even when the copy throws.
	 */
	private Uri saveImageToGallery(int position, boolean isWallpaper) {
		Uri fileUri = null;

		// getPhotoPath gives "" for a position with no photo. Nothing is then copied and null is
		// returned.
		String path = getPhotoPath(position);
		if (path != "") {
			Uri assetUri = Uri.parse(path);
			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				// The extension keeps its dot: "beach.png" gives ".png", and a name with no dot
				// gives "".
				String fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
				// In wallpaper mode "beach.png" becomes "wallpaper.png", or "wallpaper1.png" and
				// so on once uniqueFilePath finds that name taken.
				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					} else {
						fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
						fileName = "wallpaper";
					}
				} else {
					// Outside wallpaper mode the asset's own base name and extension are kept.
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}
				// output folder under the public Pictures directory
				File outputDir = null;

				// getExternalStoragePublicDirectory exists from FROYO (API 8). Older versions
				// build the same Pictures path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards" + "");
				} else {
					outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards" + "");
				}
				// mkdirs also creates missing parent folders. Its result is not checked, so a
				// failure shows up later as an IOException from the copy.
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
				String outputPath = outputDir.getAbsolutePath();
				if (outputPath != null) {
					outputPath = uniqueFilePath(outputPath, fileName, fileExt);
				}

				Uri outputImageFileUri = assetUri;
				if (outputPath != null) {
					outputImageFileUri = Uri.parse(outputPath);
					if (outputImageFileUri != null) {
						File destinationFile = new File(outputImageFileUri.getPath());
						fileUri = outputImageFileUri;
						if (destinationFile != null) {
							try {
								// openFd works only for assets stored uncompressed in the APK. A
								// compressed asset makes it throw, which ends in the catch below.
								AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(path);
								copyAssetToFile(assetDescriptor, destinationFile);
								// Asks the media scanner to index the new file. The scan runs on
								// its own time, so the row may not exist yet when applyWallpaperAt
								// queries for it.
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputImageFileUri));
							} catch (IOException e) {
								e.printStackTrace();
								// Deleting the partial copy frees its name, so uniqueFilePath can
								// hand that name out again next time.
								destinationFile.delete();
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
		return fileUri;
	}


	private static String uniqueFilePath(String destinationDir, String imageBaseName, String imageExtName) {
		StringBuffer unique = new StringBuffer();
		unique.append(imageBaseName).append(imageExtName);
		File imagefile = new File(destinationDir, unique.toString());
		int tmpBaseNameCounter = 0;
		while (imagefile.exists()) {
			tmpBaseNameCounter++;
			// The buffer is emptied and rebuilt each round, so the new counter replaces the old
			// one instead of being appended after it.
			unique.replace(0, unique.length(), "");
			unique.append(imageBaseName).append(tmpBaseNameCounter).append(imageExtName);
			imagefile = new File(destinationDir, unique.toString());
		}
		String fileName = unique.toString();
		return "file://" + destinationDir + File.separator + fileName;
	}

	/**
	 * Copying to public Pictures needs WRITE_EXTERNAL_STORAGE. Without it the method either
	 * explains first or asks directly, and the wallpaper is then applied from
	 * onRequestPermissionsResult.
	 */
	private void setAsWallpaper() {
		// This code must match "case 2" in onRequestPermissionsResult. The direct request below
		// passes it as well.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The system reports that a rationale is due after an earlier denial that did not
			// include "don't ask again".
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								// Only the positive button asks for the permission. Negative
								// closes the dialog and does nothing.
								ActivityCompat.requestPermissions(Gallery180891_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE: {
								break;
							}
						}
					}
				};
				AlertDialog permissionDialog = new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, clickListener)
						.setNegativeButton(android.R.string.cancel, clickListener)
						.create();
				permissionDialog.show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		} else {
			// The permission is already granted, so the current page is applied now.
			applyWallpaperAt(pager.getCurrentItem());
		}
	}

	/**
	 * Expects the storage permission to be held already. On API 9 and up the first branch is
	 * always taken, so the final else runs only on older devices that also have no set-as handler.
	 */
	private void applyWallpaperAt(int index) {
		if (wallpaperEnabled) {
			// API 9 and up, or devices flagged by isSetAsSupported, hand the image to another app
			// through a chooser. Other devices write the asset straight to the WallpaperManager.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || DeviceUtil.isSetAsSupported()) {
				if (wallpaperEnabled) {
					String path = getPhotoPath(index);
					if (path != "") {
						// Passing wallpaperEnabled, which is true on this path, names the copy
						// "wallpaper" plus an optional counter and the asset's extension.
						Uri outputPhoto = saveImageToGallery(index, wallpaperEnabled);
						Uri imageUri = null;

						File imageFile = new File(outputPhoto.getPath());
						String filePath = imageFile.getAbsolutePath();
						ContentResolver cr = getContentResolver();
						// Looks up the MediaStore row by absolute path. ACTION_ATTACH_DATA needs a
						// content URI that read and write grants can apply to, not a file path.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else {
							// The scanner has not indexed the copy yet, so the row is inserted
							// here. Only the path is given.
							if (imageFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						// The cursor is closed on both branches, after the lookup result has been
						// taken from it.
						if (cursor != null) {
							cursor.close();
						}
						if (imageUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// These grants let the chosen app open the MediaStore row without
							// holding a storage permission of its own.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// The chooser is started with NEW_TASK.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException ex) {
								// When no app can take the chooser intent, the platform picker is
								// tried next. The asset is written directly only if nothing
								// handles the picker either.
								if (DeviceUtil.hasSetAsFallback()) {
									DeviceUtil.showSetAsFallback(this);
								} else {
									try {
										if (path != "") {
											try {
												// Set before setStream so WallpaperChangeReceiver
												// shows the success toast when the change broadcast
												// arrives. On IOException it is reset and a failure
												// toast is shown instead.
												wallpaperPending = true;
												// try-with-resources closes the asset stream after
												// setStream, even when setStream throws.
												try (InputStream iStream = getResources().getAssets().open(path)) {
													final WallpaperManager wallpaper = WallpaperManager.getInstance(this);
													wallpaper.setStream(iStream);
												}
												getActivityTitleForAnalytics();

											} catch (IOException ex2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException exception) {}
								}
							}
						}
					}
				}
			} else {
				// Uses the same direct write, pending flag and failure toast as the last fallback
				// above, but with no chooser first.
				String path = getPhotoPath(index);
				if (path != "") {
					try {
						wallpaperPending = true;
						try (InputStream iStream = getResources().getAssets().open(path)) {
							final WallpaperManager wallpaper = WallpaperManager.getInstance(this);
							wallpaper.setStream(iStream);
						}
						getActivityTitleForAnalytics();

					} catch (IOException ex2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 2, the one setAsWallpaper uses, is handled here. Every other code goes to the
		// base class.
		switch (requestCode) {
			case 2: {
				// An empty result array means the request was interrupted. It is treated like a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Applies whichever page is current when the answer arrives, which may differ
					// from the page shown when the request began.
					applyWallpaperAt(pager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Gets the page's fragment through the adapter's instantiateItem, which also records it in the
	 * fragments map, then passes the caption flag to it.
	 */
	private void updateFragment(int position, boolean captionsVisible, boolean isOptionsOrContextMenuUpdate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// The bounds check keeps out-of-range positions out. This lets callers pass position +
			// 1 on the last page.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, isOptionsOrContextMenuUpdate);
			}
		}
	}

	/**
	 * Streams the asset in 8 KiB chunks. Both streams are closed in finally, and any IOException
	 * is logged and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File destinationFile) throws IOException {
		// Both streams start as null, so the finally block closes only the streams that were
		// actually opened.
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		try {
			byte[] buffer = new byte[8 * 1024];
			int bytesRead = -1;

			bufferedInputStream = new BufferedInputStream(assetDescriptor.createInputStream());
			bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

			// read returns -1 at end of stream. Each write uses only bytesRead, so a final short
			// chunk of, say, 3,000 bytes is written without padding.
			while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
				bufferedOutputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
				if (bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}


	/**
	 * Returns null when sharing is off or the position has no photo, and both callers check for
	 * that. Otherwise it puts a content URI served by FileAssetProvider into an ACTION_SEND
	 * intent.
	 */
	private Intent createShareIntent(int position) {
		Intent result = null;
		if (shareEnabled) {
			if (shareEnabled) {
				result = new Intent(Intent.ACTION_SEND);
				result.setType("image/jpeg");
				String path = getPhotoPath(position);
				if (path != "") {
					// The share URI is the provider authority followed by the asset path. The MIME
					// type is always image/jpeg, whatever the file's extension.
					result.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + path));
				} else {
					result = null;
				}
			}
			if (result != null) {
				// A chooser makes the system ask every time instead of going straight to a default
				// share app.
				result = Intent.createChooser(result, getString(R.string.share_using));
			}
		}
		return result;
	}

	/**
	 * Reads the array from resources on every call. An empty array entry also maps to "", just
	 * like an out-of-range index.
	 */
	private String getPhotoPath(int index) {
		final Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery180891_photo_files);
		// Gives "" for an index outside the array. The folder prefix must match the one
		// PhotoPagerAdapter.getItem adds.
		return (index >= 0) && (index < photoFiles.length) && !"".equals(photoFiles[index]) ? "Gallery180891/gallery_877330_772101_180891/" + photoFiles[index] : "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery180891_activity_title);
		// "CaptionState" is the same key that onSaveInstanceState writes and
		// onRestoreInstanceState reads. With no saved state, captions start as captionsAvailable.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
		// The single app-wide cache, so decoded images survive between pages and screens.
		imageCache = ImageCache.getInstance(this);

		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy. The two calls must stay paired.
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Converts 16 dp to pixels. For example, at density 2.0 the margin is 32 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		// The activity is its own listener, so onPageScrolled and onPageSelected keep each page's
		// captions in step with captionsVisible.
		pager.setOnPageChangeListener(this);

		// "index_position" selects the first page, and -1 or a missing extra leaves the pager at
		// page 0. The false argument jumps to the page without a scroll animation.
		if (scrollToIndex) {
			int selectedIndex = -1;
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				selectedIndex = extras.getInt("index_position", -1);
			}
			if (selectedIndex != -1) {
				// ViewPager clamps an index past the last page to the last page.
				pager.setCurrentItem(selectedIndex, false);
			}
		}
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared photo menu, then removes the items this screen turns off. Share is
		// added in code and always shows as a toolbar action.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Added with the R.id.share ID, the ID onOptionsItemSelected matches.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// One flag covers all pages, and onSaveInstanceState saves it so a recreated
				// activity keeps the choice.
				captionsVisible = !captionsVisible;
				int position = pager.getCurrentItem();
				updateFragment(position, captionsVisible, true);
				// The current page was already updated with the menu flag set. Every other page
				// the adapter has built is updated without it.
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					// only pages the adapter has already created
					Fragment cachedFragment = null;
					// destroyItem clears these references, so destroyed pages yield null and are
					// skipped.
					WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(i);
					if (weakRef != null) {
						cachedFragment = weakRef.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
					if ((i != position) && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				// If a permission dialog or request is needed, this returns before the wallpaper
				// is applied.
				setAsWallpaper();
				return true;
			case R.id.share:
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Items are told apart by group ID, since every item ID is 0. Group 1 is wallpaper and
			// group 3 is share, matching onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both context actions act on the page currently shown in the pager.
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						setAsWallpaper();
					}
					return true;
				case 2:
					return true;
				case 3:
					if (shareEnabled) {
						Intent sendIntent = createShareIntent(index);
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery180891_activity_title);
	}

	/**
	 * Sent as the screen type alongside the title from getActivityTitleForAnalytics.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * The framework calls this only when there is saved state. It reads the same key as onCreate,
	 * with captions visible by default.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The flag is written after super, into the same bundle that onCreate and
		// onRestoreInstanceState receive later.
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected int getDetailOverridesResId() {
		int resourceId = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts. Any other style ID
		// passes through unchanged.
		if (resourceId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resourceId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return resourceId;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Updates the page at position and the one after it, since both can be on screen together.
		updateFragment(position, captionsVisible, false);
		// With 10 pages, scrolling on the last page (position 9) asks for position 10, which
		// updateFragment ignores.
		updateFragment(position + 1, captionsVisible, false);

	}

	@Override
	public void onPageSelected(int position) {
		// Resets the pager's activeView on every page change, before the new page is updated.
		pager.activeView = null;
		updateFragment(position, captionsVisible, false);
	}

	/**
	 * Builds one PhotoViewerFragment for each entry of the photo-file array. It records each live
	 * fragment by position, so the activity can reach pages that already exist without creating
	 * new ones.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Weak references, keyed by page position, so this map does not keep destroyed fragments
		 * alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays but its referent is cleared, so later lookups get a reference
			// whose get() returns null.
			WeakReference<Fragment> weakRef = fragments.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public int getCount() {
			final Resources res = getResources();
			String[] photoFiles = res.getStringArray(R.array.Gallery180891_photo_files);
			// Empty entries count as pages too. Such a page exists, but getPhotoPath gives it no
			// path to share or set as wallpaper.
			return photoFiles.length;
		}

		@Override
		public Fragment getItem(final int position) {
			PhotoViewerFragment fragment = null;
			final Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery180891_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery180891_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery180891_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
					// The title and caption arrays are indexed in parallel with the file array.
					// They must be at least as long as it.
					fragment = PhotoViewerFragment.newInstance("Gallery180891/gallery_877330_772101_180891/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment it already holds for this position, or else
			// calls getItem.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				// Any older reference for this position is cleared before it is replaced.
				WeakReference<Fragment> weakRef = fragments.get(position);
				if (weakRef != null) {
					weakRef.clear();
				}
				weakRef = new WeakReference<Fragment>(fragment);
				fragments.put(Integer.valueOf(position), weakRef);
			}
			return object;
		}
	}

	/**
	 * As an inner class it reads and clears the activity's wallpaperPending. onCreate registers it
	 * for ACTION_WALLPAPER_CHANGED.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The toast only shows for a change this activity started. Other wallpaper changes are
			// ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Cleared after the toast, so a later wallpaper change from elsewhere shows
				// nothing.
				wallpaperPending = false;
			}
		}
	}

}
