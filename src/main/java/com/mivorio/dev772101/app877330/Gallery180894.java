/*
 * Shows the photos listed in a string-array resource as a grid of square thumbnails and lets the
 * user open, share or set one as wallpaper. onCreate sizes the cells from the display and gives
 * them to ThumbnailAdapter, whose holders send taps to onItemClick and build a context menu whose
 * group id (1 wallpaper, 3 share) and item id (adapter position) onContextItemSelected reads back.
 * The wallpaper path first needs storage write permission, so the chosen position waits in
 * selectedPosition, survives recreation through the saved state and is resumed by
 * onRequestPermissionsResult. setAsWallpaper then exports the asset to the public Pictures folder,
 * finds or adds its media-store row and offers an attach-data chooser, falling back to
 * WallpaperManager. wallpaperInProgress is shared with WallpaperReceiver so the success toast
 * follows only a direct WallpaperManager set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class Gallery180894 extends MivorioActivity implements ItemClickListener {

	private static final boolean shareEnabled = true;
	/**
	 * Computed once when the class loads; when false, the wallpaper menu entry is not added and
	 * setAsWallpaper returns at once.
	 */
	private static final boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

	/**
	 * Serves both as the request code passed directly and as the value copied into
	 * pendingRequestCode for the rationale dialog, so onRequestPermissionsResult matches either
	 * route.
	 */
	private static final int FILE_SAVE_PERMISSION_REQUEST_CODE = 2;

	private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();

	/**
	 * Request code the rationale dialog's OK button forwards; it is set just before the permission
	 * check.
	 */
	int pendingRequestCode;

	/**
	 * -1 marks the slot as not yet resolved, so onCreate resolves it only once per instance.
	 */
	int adSlot = -1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	ThumbnailAdapter adapter;
	private int lastIndex = -1;
	/**
	 * True from just before WallpaperManager.setStream until either an IOException or
	 * WallpaperReceiver's toast clears it.
	 */
	private boolean wallpaperInProgress = false;
	/**
	 * Position chosen from the context menu while permission is pending; stored under
	 * "WallpaperPosition" in the saved state.
	 */
	private int selectedPosition;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 0 gives a vertical list, 1 a grid with columnCount columns; any other value falls back to
	 * the list.
	 */
	private int layoutMode = 1;


	@Override
	public final void onItemClick(int i) {
		try {
			Class<?> contentClass = Class.forName("com.mivorio.dev772101.app877330.Gallery180894_Content");
			Intent intent = new Intent(this, contentClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", i);
			Navigator.startActivity(this, intent);
		} catch (ClassNotFoundException e) {
			// Content activity not present; nothing to open.
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery180894_activity_title);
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
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return Gallery180894.navigationHelper.isParentReachable(this, "material");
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
	public boolean onContextItemSelected(final MenuItem item) {
		final int index = item.getItemId();
		if (index == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

		final int groupId = item.getGroupId();
		switch (groupId) {
			case 1:
				if (Gallery180894.wallpaperEnabled) {
					pendingRequestCode = FILE_SAVE_PERMISSION_REQUEST_CODE;
					selectedPosition = index;
					// Without the permission the method asks for it and returns; setAsWallpaper
					// then runs later from onRequestPermissionsResult using selectedPosition.
					if (ContextCompat.checkSelfPermission(
						this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// Permission not yet granted. Use requestPermissions().
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Provide an additional rationale to the user if the permission was not granted
							// and the user would benefit from additional context for the use of the permission.
							final DialogInterface.OnClickListener onClickListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(
													Gallery180894.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													pendingRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												// Cancel button clicked
												break;
										}
									}
								};
							// OK forwards to requestPermissions with pendingRequestCode; Cancel
							// does nothing more, leaving selectedPosition set but unused.
							final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
							alertBuilder
								.setMessage(getString(R.string.file_save_permission_request))
								.setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener);
							final android.support.v7.app.AlertDialog alertDialog = alertBuilder.create();
							alertDialog.show();
							return true;

						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, FILE_SAVE_PERMISSION_REQUEST_CODE);
							return true;
						}
					}

					setAsWallpaper(selectedPosition);
				}
				break;
			// The menu built in ThumbnailHolder adds only groups 1 and 3, so this case just
			// consumes the item.
			case 2:
				break;
			case 3:
				if (Gallery180894.shareEnabled) {
					Intent intent = null;
					if (Gallery180894.shareEnabled) {
						// The stream URI is the provider authority followed by the asset path,
						// e.g. a photo file "a.jpg" gives
						// ".../FileAssetProvider/Gallery180894/gallery_877330_772101_180894/a.jpg";
						// an empty entry leaves intent null and the method still returns true.
						final Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						final String assetPath = photoPath(index);
						if (assetPath != "") {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + assetPath));
							intent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
						}
					}
					if (intent != null) {
						this.startActivity(intent);
						return true;
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chosen photo outlives a recreation while the permission request is open.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("WallpaperPosition");
		}

		// Registered here and unregistered in onDestroy, so the receiver lives for the activity's
		// whole lifetime.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, intentFilter);

		if (adSlot == -1) {
			adSlot = AdSlotResolver.resolve(this);
		}
		this.setToolbarTitle(R.string.Gallery180894_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Sizing starts from a third of the shorter side, counts whole columns across the
			// width, adds one for any remainder, then shrinks the cell so the columns fill the
			// width exactly. A 1920x1080 display gives min(640,360)=360, 1920/360=5 with remainder
			// so 6 columns, and 1920/6=320 pixel cells; 1080x1920 gives 360 and exactly 3 columns.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			columnCount = display.getWidth() / thumbnailSize;

			if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
				columnCount += 1;
			}

			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new ThumbnailAdapter(this, thumbnailSize, this);

			// The spacing decoration is only added for the grid layout.
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		// The same ad load is repeated in onDelayedAdLoad.
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant resumes the wallpaper flow for selectedPosition; a denial ends it silently.
		switch (requestCode) {
			case FILE_SAVE_PERMISSION_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setAsWallpaper(selectedPosition);

				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate so the pending position outlives a configuration change during the
		// permission prompt.
		outState.putInt("WallpaperPosition", selectedPosition);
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
		this.setContentView(R.layout.photo_index_main);
	}

	/**
	 * Binds the file names from the photo index array to square thumbnail cells; the item count is
	 * that array's length. Positions here index photoNames, while photoPath indexes a separate
	 * photo-files array, so both arrays must list photos in the same order for a position to mean
	 * the same photo in the grid, menu and detail screen.
	 */
	public static final class ThumbnailAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private ImageCache thumbnailCache = null;
		Resources resources;
		int photoIndexArrayId = R.array.Gallery180894_photo_index_files;
		String[] photoNames;
		private int thumbnailSize;
		private ItemClickListener clickListener;

		public ThumbnailAdapter(final Context context, final int thumbnailSize, final ItemClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			this.thumbnailCache = ImageCache.getInstance(context);
			this.resources = context.getResources();
			photoNames = resources.getStringArray(photoIndexArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder)(holder);
			if (thumbnailHolder != null && thumbnailHolder.thumbnailView != null) {
				// The tag is cleared only when the cache returns a drawable at once; otherwise the
				// asset path stays on the view alongside the ImageLoadTask handed to getDrawable.
				final String photo = "Gallery180894/gallery_877330_772101_180894/" + photoNames[position];
				final ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnailView, photo);
				thumbnailHolder.thumbnailView.setTag(photo);
				final BitmapDrawable d = this.thumbnailCache.getDrawable(photo, task);
				if (d != null) {
					thumbnailHolder.thumbnailView.setImageDrawable(d);
					thumbnailHolder.thumbnailView.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {

			final View view = LayoutInflater.from(viewGroup.getContext()).
				inflate(R.layout.index_grid_entry, viewGroup, false);

			// Every holder receives the same square size computed in onCreate.
			return new ThumbnailHolder(view, thumbnailSize, clickListener);

		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private ItemClickListener clickListener;
			ImageView thumbnailView = null;
			/**
			 * The context menu listener is attached only when wallpaper or share is enabled, and
			 * the image is forced to a square of thumbnailSize.
			 */
			public ThumbnailHolder(final View view, final int thumbnailSize, final ItemClickListener clickListener) {
				super(view);
				this.clickListener = clickListener;
				view.setOnClickListener(this);
				if (Gallery180894.wallpaperEnabled || Gallery180894.shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnailView != null) {
					thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(final View v) {
				if (this.clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
					// removed; it is passed on unchanged.
					int position = this.getAdapterPosition();
					this.clickListener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes each item's id, and the group id (1 or 3) selects the
				// action in onContextItemSelected.
				int position = this.getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (Gallery180894.wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (Gallery180894.shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}

		}

	}

	/**
	 * Maps a position to its asset path, e.g. an entry "b.png" gives
	 * "Gallery180894/gallery_877330_772101_180894/b.png"; an empty entry gives "", which every
	 * caller checks before use.
	 */
	private String photoPath(final int index) {

		final String[] photoFiles = Gallery180894.this.getResources().getStringArray(R.array.Gallery180894_photo_files);

		String assetPath = "";
		if (!"".equals(photoFiles[index])) {
			assetPath = "Gallery180894/gallery_877330_772101_180894/" + photoFiles[index];
		}
		return assetPath;
	}

	/**
	 * Picks one of two routes by API level or DeviceUtil.isSetAsSupported: export the photo and
	 * hand it to an ACTION_ATTACH_DATA chooser, or stream the asset straight into
	 * WallpaperManager.
	 */
	private void setAsWallpaper(final int index) {
		InputStream stream;

		if (!wallpaperEnabled) {
			return;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || DeviceUtil.isSetAsSupported()) {

			if (!wallpaperEnabled) {
				return;
			}

			String photoPath = photoPath(index);

			if (photoPath != "") {
				Uri uri = exportPhoto(index, wallpaperEnabled);

				File photoFile = new File(uri.getPath());
				String absPath = photoFile.getAbsolutePath();

				ContentResolver content = getContentResolver();
				Cursor cursor = content.query(
					Images.Media.EXTERNAL_CONTENT_URI,
					new String[] {
						Images.Media._ID },
					Images.Media.DATA + "=? ",
					new String[] {
						absPath }, null);

				Uri photoUri = null;
				// An existing row supplies the content URI; otherwise a row is inserted if the
				// exported file exists, and with neither nothing is shown.
				if(cursor != null && cursor.moveToFirst()){
					int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
					photoUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (photoFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(Images.Media.DATA, absPath);
					photoUri = getContentResolver().insert(
						Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cursor != null) {
					cursor.close();
				}


				if (photoUri != null) {

					Intent intent;
					try {
						intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(photoUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let the chosen app open the content URI, and NEW_TASK
						// lets the chooser start as its own task.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getActivityTitleForAnalytics();
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// no app handles the Intent: fall back to Wallpaper Manager

						if (DeviceUtil.hasSetAsFallback()) {
							DeviceUtil.showSetAsFallback(this);
						} else {

							try {
								if (photoPath != "") {
									try {
										// The flag is raised before setStream so the
										// wallpaper-changed broadcast shows the success toast; an
										// IOException lowers it and shows the failure toast
										// instead.
										wallpaperInProgress = true;
										try (InputStream input = getResources().getAssets().open(photoPath)) {
											WallpaperManager wm = WallpaperManager.getInstance(this);
											wm.setStream(input);
										}
										this.getActivityTitleForAnalytics();

									} catch (IOException exp) {
										wallpaperInProgress = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException ex) {

							}
						}

					}
				}
			}

		} else {
			// Direct route: the asset is streamed into WallpaperManager with no export or chooser.
			String photoPath = photoPath(index);

			if (photoPath != "") {
				try {
					wallpaperInProgress = true;
					stream = getResources().getAssets().open(photoPath);
					try (stream) {
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(stream);
					}
					this.getActivityTitleForAnalytics();

				} catch (IOException e) {
					wallpaperInProgress = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	private Uri exportPhoto(final int index, boolean forWallpaper) {
		String photoPath = photoPath(index);
		Uri outputUri = null;

		if (photoPath != "") {
			Uri uri = Uri.parse(photoPath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension keeps its dot: "beach.png" gives ".png"; no dot gives "".
				String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

				if (forWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					extension = ".jpg";
				}

				File outputDir;
				// The older branch builds the same Pictures subfolder path by hand from the
				// external storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Antibiotic Flashcards");
				} else {
					outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards");
				}

				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}

				String path = outputDir.getAbsolutePath();
				if (path != null) {
					path = uniqueFileName(path, fileName, extension);
				}
				if (path != null) {
					outputUri = Uri.parse(path);
				}

				File outputFile = null;
				if (outputUri != null) {
					outputFile = new File(outputUri.getPath());
				}

				if (outputFile != null) {
					try {
						// openFd raises an IOException for assets stored compressed; any
						// IOException deletes the partial file and shows a toast, while outputUri
						// is still returned.
						copyAsset(getResources().getAssets().openFd(photoPath), outputFile);

						// The scan broadcast asks the media scanner to index the new file so
						// media-store queries and gallery apps can find it.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(mediaScanIntent);

					} catch (IOException e) {
						e.printStackTrace();
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}

		}

		return outputUri;
	}


	private static String uniqueFileName(final String parent, final String baseName, final String suffix) {
		String fileName = baseName + suffix;
		File file = new File(parent, fileName);

		int idx = 0;

		// append an increasing number until no file with that name exists
		while (file.exists()) {
			fileName = baseName + (++idx) + suffix;
			file = new File(parent, fileName);
		}

		return "file://" + parent + File.separator + fileName;
	}

	/**
	 * Copies the asset to dst in 8 KB chunks, closing both streams in finally; IOExceptions are
	 * logged and rethrown so exportPhoto can delete the file.
	 */
	private static void copyAsset(final AssetFileDescriptor in, final File dst) throws IOException {
		InputStream inStream = null;
		OutputStream os = null;
		try {
			byte buf[] = new byte[8192];        //allocate i/o buffer

			inStream = new BufferedInputStream(in.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(dst));
			int count;
			while ((count = inStream.read(buf)) != -1) {
				os.write(buf, 0, count);
			}

		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (os != null) {
					os.close();
				}

			} catch (final IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Fires on every wallpaper change while the activity exists, but toasts only while
	 * wallpaperInProgress is set, then clears it so each direct set gives one toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (wallpaperInProgress) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperInProgress = false;
			}
		}
	}
}
