/*
 * A swipeable photo viewer that shows the gallery's asset images as pages, one PhotoViewerFragment
 * per entry in the photo file array. That same array sets the page count and each asset path. Menu
 * and context-menu actions do one of three things: switch captions on all live pages, share the
 * current photo through a content URI, or set it as wallpaper once storage permission is granted.
 * Setting a wallpaper copies the asset into the shared Pictures folder, looks it up in or adds it
 * to the media store, and opens a "set as" chooser. If nothing can handle that chooser, it streams
 * the asset into WallpaperManager instead. A receiver registered in onCreate and removed in
 * onDestroy shows a success toast while wallpaperPending is set.
 */
package com.mivorio.dev772101.app877330;

import android.annotation.SuppressLint;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

/**
 * Registered as its own pager's page-change listener in onCreate, so swiping and page selection
 * keep each page's caption state in step.
 */
public class Gallery180897_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int lastPosition = -1;

	/**
	 * When true, onCreate opens on the page given by the launching intent's index_position extra.
	 */
	private boolean useIntentPosition = true;
	/**
	 * False on devices that restrict wallpaper changes. That removes the menu and context items
	 * and makes setAsWallpaper do nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Seeds captionsVisible and, when false, removes the captions item from the options menu.
	 */
	private boolean captionsDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a wallpaper stream is applied and cleared by the receiver or on failure, so
	 * the receiver shows its toast only while this activity has a request outstanding.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Shared caption state: saved under CaptionState, handed to new fragments by getItem and
	 * pushed to live ones by refreshFragment.
	 */
	private boolean captionsVisible = captionsDefault;
	private ImageCache imageCache = null;
	/**
	 * Always 2 when a request is made; onRequestPermissionsResult matches the same constant.
	 */
	private int permissionRequestCode;

	public Gallery180897_Content() {
	}

	/**
	 * Copies the photo asset at pos into the shared Pictures folder and returns its file URI. With
	 * isWallpaper the name becomes "wallpaper" plus the asset's extension; otherwise the
	 * asset's own name is kept. buildUniqueFileUrl means an existing file is never overwritten.
	 */
	private Uri exportImage(int pos, boolean isWallpaper) {
		// getPhotoPath gives an empty string for an out-of-range index or a blank array entry, and
		// then the method returns null.
		String assetPath = getPhotoPath(pos);
		if (assetPath != "") {
			Uri fileUri = Uri.parse(assetPath);
			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				// The extension keeps its dot: a last segment "heart.png" gives fileExt ".png".
				String fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					} else {
						// For a wallpaper, "heart.png" becomes base "wallpaper" with ".png", so
						// repeated exports give wallpaper.png, wallpaper1.png, wallpaper2.png.
						fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}
				File dstFile = null;
				File dstFolder;
				// API 8 and up use the public Pictures directory; older versions build a Pictures
				// path under the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					dstFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
				} else {
					dstFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards");
				}
				// The result of mkdirs is not checked; a folder that cannot be made shows up as an
				// IOException from the copy below.
				if (!dstFolder.exists()) dstFolder.mkdirs();
				String dstfileurl = dstFolder.getAbsolutePath();
				if (dstfileurl != null) {
					dstfileurl = buildUniqueFileUrl(dstfileurl, fileName, fileExt);
				}
				Uri dstFileUri = null;
				if (dstfileurl != null) {
					dstFileUri = Uri.parse(dstfileurl);
					if (dstFileUri != null)
						dstFile = new File(dstFileUri.getPath());
				}
				// A failed copy is deleted and reported, and the destination URI is still returned,
				// so a non-null result does not prove the file was written.
				if (dstFile != null) {
					try {
						// openFd needs the asset stored uncompressed in the APK; a compressed
						// asset throws and ends in the catch.
						AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(assetDescriptor, dstFile);
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstFileUri);

						// The media scanner indexes the file asynchronously, so setAsWallpaper may
						// not find it yet and then inserts a row itself.
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						dstFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
					return dstFileUri;
				}
				return dstFileUri;
			}
		}
		return null;
	}

	private static String buildUniqueFileUrl(String filePath, String baseName, String ext) {
		int num = 0;
		// Each attempt appends its number to the original base, so names do not pile up as
		// "wallpaper12".
		final String base = baseName;
		baseName += ext;
		File file = new File(filePath, baseName);
		while (file.exists()) {
			num += 1;
			baseName = base + num + ext;
			file = new File(filePath, baseName);
		}
		return "file://" + filePath + File.separator + baseName;
	}

	/**
	 * Every wallpaper action goes through here. If WRITE_EXTERNAL_STORAGE is already granted, the
	 * current page is set at once. Otherwise permission is requested, first through an explanatory
	 * dialog when the system says a rationale should be shown. The grant then arrives in
	 * onRequestPermissionsResult.
	 */
	private void ensureStoragePermission() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Request permission
								ActivityCompat.requestPermissions(Gallery180897_Content.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// Cancelled
								break;
						}
					}
				};
				android.support.v7.app.AlertDialog requestDialog =
						new android.support.v7.app.AlertDialog.Builder(this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, okClickListener)
								.setNegativeButton(android.R.string.cancel, okClickListener)
								.create();
				requestDialog.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * instantiateItem returns the fragment the FragmentManager already holds for pos, or creates
	 * one through getItem, and updates fragmentCache on the way. Positions outside the page range,
	 * such as position + 1 on the last page, are ignored.
	 */
	private void refreshFragment(int pos, boolean showCaption, boolean isOptionsOrContextMenuUpdate) {
		if (pos >= 0 && pos < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
			if (frag != null) {
				frag.setCaptionsVisible(showCaption, isOptionsOrContextMenuUpdate);
			}
		}
	}

	/**
	 * Copies in 8 KB blocks until read returns -1. Errors are logged and rethrown so exportImage
	 * can delete the partial file and show its toast.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File dstFile)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int read;
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Runs on every system wallpaper change while registered; the pending flag ties the toast to a
	 * request from this activity and clears it after one toast.
	 */
	private class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperPending = false;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Intent createShareIntent(int pos) {
		Intent result = null;
		if (shareEnabled) {
			Intent shareIntent = null;
			if (shareEnabled) {
				shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");

				String filename = getPhotoPath(pos);
				if (filename != "") {
					Uri uri = Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + filename);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					result = shareIntent;
				}
			}

			if (result != null) {
				// The chooser wrapper lists the target apps every time instead of using a
				// remembered default.
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return result;
	}

	/**
	 * Maps a page index to the same asset folder path that getItem builds; an empty string means
	 * there is no photo at that index.
	 */
	private String getPhotoPath(int pos) {
		String result = "";
		String[] filenames = getResources().getStringArray(
				R.array.Gallery180897_photo_files);
		if (pos >= 0 && pos < filenames.length && !"".equals(filenames[pos])) {
			result = "Gallery180897" + "/gallery_877330_772101_180897" + "/" + filenames[pos];
		}
		return result;
	}

	/**
	 * Below API 9 without DeviceUtil.isSetAsSupported, the asset is streamed straight into
	 * WallpaperManager. Otherwise the image is exported and offered through a "set as" chooser.
	 */
	@SuppressLint("InlinedApi")
	private void setAsWallpaper(int pos) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceUtil.isSetAsSupported()) {
				String filename = getPhotoPath(pos);
				if (filename != "") {
					try {
						// Set before setStream so a change broadcast that arrives during the call
						// is still reported.
						wallpaperPending = true;
						try (InputStream stream = getResources().getAssets().open(filename)) {
							WallpaperManager.getInstance(this).setStream(stream);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
			} else {
				if (wallpaperEnabled) {
					String filename = getPhotoPath(pos);
					if (filename != "") {
						// wallpaperEnabled is true in this branch, so the copy is named
						// wallpaper<n> with the asset's extension.
						Uri uri = exportImage(pos, wallpaperEnabled);
						File file = new File(uri.getPath());

						// Look up the exported file in the media store, or register it there
						Uri resultUri = null;
						String filepath = file.getAbsolutePath();
						// Matching on the DATA column finds a row the media scanner has already
						// made for this exact path.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filepath}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns._ID));
							resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filepath);
							resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (resultUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(resultUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let whichever app is chosen read and write the media
							// store URI.
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
									Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								if (DeviceUtil.hasSetAsFallback()) {
									DeviceUtil.showSetAsFallback(this);
								} else {
									try {
										if (filename != "") {
											try {
												wallpaperPending = true;
												try (InputStream stream = getResources().getAssets().open(filename)) {
													WallpaperManager.getInstance(this).setStream(stream);
												}
												getActivityTitleForAnalytics();
											} catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
														.show();
											}
										}
									} catch (NullPointerException ignore) {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery180897_activity_title);
		if (savedInstanceState != null) {
			// A restored bundle keeps the caption toggle across recreation; a missing key means
			// captions are shown.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}

		imageCache = ImageCache.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so each activity instance adds and
		// removes the receiver once.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp converted to pixels for the screen density, e.g. 32 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentPosition) {
			int pos = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				pos = extras.getInt("index_position", -1);
			}

			// -1 means the extra is absent. Otherwise the pager jumps without animation straight
			// to the tapped photo.
			if (pos != -1) {
				pager.setCurrentItem(pos, false);
			}
		}

		View contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, (LinearLayout) contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		View contentAdLayout = findViewById(R.id.contentAdLayout);
		// Fills the same content ad slot as onCreate when the base activity triggers a delayed
		// load.
		AdLoader.loadAd(this, (LinearLayout) contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both pages that can be on screen mid-swipe, position and position + 1, get the current
		// caption state.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Drops the pager's reference to the previous page's view before the newly selected page
		// is refreshed.
		pager.activeView = null;
		refreshFragment(position, captionsVisible, false);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned variant; any other style passes through
		// unchanged.
		int ret = super.getDetailOverridesResId();
		if (ret == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			ret = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (ret == R.style.DetailOverrides_UnpinnedNoImage) {
			ret = R.style.DetailOverrides_PinnedNoImage;
		}
		return ret;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery180897_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Weak references keyed by position let the caption toggle reach live pages without
		 * keeping destroyed fragments alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public int getCount() {
			// The page count is the length of the photo file array, which getPhotoPath and getItem
			// also index, so positions agree across all three.
			String[] filenames = getResources().getStringArray(
					R.array.Gallery180897_photo_files);
			return filenames.length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			PhotoViewerFragment result = null;
			if (res != null) {
				String[] filenames = res.getStringArray(
						R.array.Gallery180897_photo_files);
				String[] titles = res.getStringArray(
						R.array.Gallery180897_photo_titles);
				String[] captions = res.getStringArray(
						R.array.Gallery180897_photo_captions);
				// Titles and captions are read at the same position, so those arrays need at least
				// as many entries as the file array.
				if (filenames != null && titles != null && captions != null) {
					// captionsVisible is passed at creation, so pages built after a toggle already
					// match it.
					result = PhotoViewerFragment.newInstance(
							"Gallery180897" + "/gallery_877330_772101_180897" + "/" + filenames[position],
							titles[position],
							captions[position], captionsVisible, imageCache);
				}
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment page = (PhotoViewerFragment) obj;
				// Replaces any earlier reference stored for this position with the fragment now
				// returned.
				WeakReference<Fragment> wref = fragmentCache.get(position);
				if (wref != null) {
					wref.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(page));
			}
			return obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The key stays in the map with a cleared reference, which readers see as a null
			// fragment and skip.
			WeakReference<Fragment> wref = fragmentCache.get(position);
			if (wref != null) {
				wref.clear();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// The captions item is removed when captions are off by default, and the wallpaper
			// item when wallpaper is restricted.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Share is added in code rather than from the menu resource and is always shown as a
			// toolbar action.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int pos;
		switch (item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);

			// The current page is refreshed with isOptionsOrContextMenuUpdate true, and other pages
			// still in fragmentCache with it false. Pages not alive pick up the flag from getItem
			// when created.
			case R.id.captions:
				captionsVisible = !captionsVisible;
				pos = pager.getCurrentItem();
				refreshFragment(pos, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					Fragment fragment = null;
					WeakReference<Fragment> wref = pagerAdapter.fragmentCache.get(i);
					if (wref != null) {
						fragment = wref.get();
					}
					PhotoViewerFragment page = (PhotoViewerFragment) fragment;
					if (i != pos && page != null) {
						page.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;

			case R.id.set_as_wallpaper:
				ensureStoragePermission();
				return true;

			case R.id.share:
				pos = pager.getCurrentItem();
				Intent shareIntent = createShareIntent(pos);
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pos = pager.getCurrentItem();
		if (pos != -1) {
			// Items are told apart by the group ids added in onCreateContextMenu: 1 is wallpaper
			// and 3 is share. Group 2 is consumed with no action.
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						ensureStoragePermission();
					}
					return true;

				case 2:
					return true;

				case 3:
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(pos);
						if (shareIntent != null) {
							startActivity(shareIntent);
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2:
				// An empty results array, as after a cancelled request, does nothing. On a grant,
				// the page current at that moment is used.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		// Whether the parent screen can be reached is decided by the shared static helper under
		// the "material" key.
		return parentHelper.isParentReachable(this, "material");
	}
}
