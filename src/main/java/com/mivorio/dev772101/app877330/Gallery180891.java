/*
 * Shows a grid of photo thumbnails read from the app's assets, opens a detail screen on tap, and
 * offers a long-press menu to share a photo or set it as wallpaper. The adapter turns each entry
 * of a string-array resource into an asset path and asks a shared image cache for its drawable.
 * Taps flow back through ItemClickListener to onItemClick. Wallpaper requests pass a
 * storage-permission check, with the chosen position kept in pendingPosition across the request
 * and any recreation. They then export the asset to public storage, register it with the
 * MediaStore and hand it to a set-as chooser, and a broadcast receiver confirms a wallpaper change
 * only when this screen started it.
 */
package com.mivorio.dev772101.app877330;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Gallery180891 extends MivorioActivity implements ItemClickListener
{
	/**
	 * Created in onCreate only when the recycler view exists, so it stays null on a layout without
	 * R.id.recycler.
	 */
	ThumbnailAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	int adSlot = -1;
	private int initialPosition = -1;
	
	/**
	 * Fixed at compile time to true, so the share entry is always offered and the share branches
	 * always run.
	 */
	private final static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class is loaded, so a change in the device's restriction is not seen
	 * until the process restarts; the view holder and every wallpaper path test it.
	 */
	private final static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	
	/**
	 * Raised just before the app writes the wallpaper itself and lowered by the receiver or on
	 * failure, so the success toast appears only for changes this screen caused.
	 */
	private boolean wallpaperSetPending = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Set to FILE_SAVE_PERMISSION_REQUEST_CODE just before each storage request so
	 * onRequestPermissionsResult can route the answer.
	 */
	int permissionRequestCode;
	/**
	 * Read by onRequestPermissionsResult once the user answers; it holds the item id of the chosen
	 * menu entry, which is an adapter position.
	 */
	private int pendingPosition;
	/**
	 * Both this and spanCount are derived from the display in onCreate and stay 0 when there is no
	 * recycler view.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	// 0 = list layout, 1 = grid layout
	private int layoutMode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The chosen photo outlives a recreation while the permission request is open.
		if (savedInstanceState != null)
		{
			pendingPosition = savedInstanceState.getInt("WallpaperPosition");
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// -1 means the ad slot is not yet resolved, so the resolver is consulted only once.
		if (adSlot == -1)
		{
			adSlot = AdSlotResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Gallery180891_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);

		// Find the size of the thumbnails
		if (recyclerView != null)
		{
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// On a 1000x1600 display this gives min(333, 533) = 333, so a first guess at a
			// thumbnail is a third of the shorter side.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			
			// Integer division rounds down: 1000 / 333 = 3 columns.
			spanCount = display.getWidth() / thumbnailSize;
				
			// When the division left a remainder, a column is added so the cells shrink rather
			// than leave a gap: 3 < 1000 / 333.0 = 3.003, so spanCount becomes 4. On a 1080-wide
			// display 1080 / 360 is exactly 3 and no column is added.
			if (spanCount < ((double)display.getWidth() / (double)thumbnailSize))
			{
				spanCount += 1;
			}

			// The cell is recomputed so the columns fill the width exactly: 1000 / 4 = 250 pixels
			// per thumbnail.
			thumbnailSize = display.getWidth() / spanCount;

			// Every cell is a thumbnailSize square, so the item size never depends on content.
			recyclerView.setHasFixedSize(true);
			
			switch (layoutMode)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);
			
			// The activity is the click listener, so taps reach onItemClick with the adapter
			// position.
			adapter = new ThumbnailAdapter(this, thumbnailSize, this);

			if (layoutMode == 1)
			{
				// Spacing is only added in grid mode; the list layout gets none.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}

			recyclerView.setAdapter(adapter);
		}
				
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	private static final MivorioActivity.ActivityHelper parentNavHelper = new ActivityHelper();

	@Override
	protected boolean isParentReachable()
	{
		return Gallery180891.parentNavHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
    protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
		
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public final void onItemClick(int position)
	{
	    try
		{
	    	// The detail screen is looked up by class name at run time; the intent carries the
	    	// tapped position under index_position, and FLAG_ACTIVITY_CLEAR_TOP closes any
	    	// activities above an existing instance of it.
	    	Class detailClass = Class.forName("com.mivorio.dev772101.app877330.Gallery180891_Content");
	    	
	    	Intent intent = new Intent(this, detailClass);
	    	
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	
	    	intent.putExtra("index_position", position);
	    	
	    	Navigator.startActivity(this, intent);
	    }	
		catch (ClassNotFoundException ex)
		{
			// This should hopefully never happen
		}
	}
	
	@Override
	public void onDelayedAdLoad()
	{   
		super.onDelayedAdLoad();	
		
		// Uses the same container as onCreate, so the ad is requested again when the delayed
		// trigger fires.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public void onBackPressed()
    {
		super.onBackPressed();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{		
		return "Photo Index";
	}
    
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery180891_activity_title);
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}	
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The flag is cleared after the toast so a later change made elsewhere shows nothing.
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				
				wallpaperSetPending = false;
			}
		}
	}
	
	/**
	 * Static, so it reaches the activity only through the listener it is given; one item per entry
	 * in the photo index array.
	 */
	public static final class ThumbnailAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;  
		Resources resources;
		private ItemClickListener clickListener;
		private int thumbSize;
		
		/**
		 * The entries are file names relative to the gallery asset folder; the array length is the
		 * item count.
		 */
		int fileArrayId = R.array.Gallery180891_photo_index_files;
		String[] photoFiles;
		
		/**
		 * Forwards taps to the listener and builds the long-press menu, using the item's adapter
		 * position as each entry's id.
		 */
		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			
			private ItemClickListener listener;
			
			public ThumbnailViewHolder(View itemView, int size, ItemClickListener listener)
			{
				super(itemView);				
				
				this.listener = listener;
				
				itemView.setOnClickListener(this);
			
				// Show that we have a context menu only if we have to
				if (wallpaperEnabled || shareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);		
				}
				
				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);		
				
				if (thumbnail != null)
				{
					// Each thumbnail is forced to a size-by-size square regardless of the image's
					// own shape.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}
			
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					// getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is
					// updating, and that value is passed on unchanged.
					int position = getAdapterPosition();
					listener.onItemClick(position);
				}			
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				int position = getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (wallpaperEnabled)
				{
					// Group ids 1 and 3 pick the action in onContextItemSelected, which reads the
					// position back from the item id.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				
				if (shareEnabled)
				{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
		
		public ThumbnailAdapter(Context context, int size, ItemClickListener clickListener)
		{
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			// Read once at construction, so the item count stays fixed for the adapter's life.
			photoFiles = resources.getStringArray(fileArrayId);
			this.thumbSize = size;
			this.clickListener = clickListener;
		}
		
		@Override
		public int getItemCount()
		{			
			return photoFiles.length;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			ThumbnailViewHolder itemHolder = (ThumbnailViewHolder)holder;			
		
			if (itemHolder != null)
			{
				if (itemHolder.thumbnail != null)
				{
					// Uses the same folder prefix as photoAssetPath, but reads the index array
					// rather than the full-size photo array.
					final String fileName = "Gallery180891/gallery_877330_772101_180891/" + photoFiles[position];
					final ImageView imageView = itemHolder.thumbnail;
					final ImageLoadTask task = new ImageLoadTask(imageView, fileName);
					
					// The tag marks the file this view is waiting for; when the cache returns a
					// drawable at once it is shown and the tag cleared, otherwise the tag stays
					// while the task is handed to the cache.
					itemHolder.thumbnail.setTag(fileName);
					
					BitmapDrawable d = imageCache.getDrawable(fileName, task);
					
					if (d != null)
					{
						itemHolder.thumbnail.setImageDrawable(d);
						itemHolder.thumbnail.setTag(null);
					} 
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Inflates against the parent so its layout params apply, without attaching, because
			// RecyclerView adds the view itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailViewHolder(view, thumbSize, clickListener);
		}	
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item)
	{
		// Item ids were set to adapter positions in onCreateContextMenu; NO_POSITION means the row
		// was gone when the menu opened, so the item goes to the superclass.
		int position = item.getItemId();
		
		if (position == RecyclerView.NO_POSITION)
		{
			return super.onContextItemSelected(item);
		}
		
		switch (item.getGroupId())
		{
			case 1:		// Wallpaper
				if (wallpaperEnabled)
				{
					
					// The position is stored before any request, because the answer arrives later
					// in onRequestPermissionsResult or after the rationale dialog.
					permissionRequestCode = FILE_SAVE_PERMISSION_REQUEST_CODE;
					pendingPosition = position;
					
					if (ContextCompat.checkSelfPermission(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
							PackageManager.PERMISSION_GRANTED)
					{
						if (ActivityCompat.shouldShowRequestPermissionRationale(
								this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							// Provide an additional rationale to the user. This would happen if the user denied the
							// request previously, but didn't set the "never ask again" flag.
							final String message = getString(R.string.file_save_permission_request);

							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									switch (which)
									{
										case DialogInterface.BUTTON_POSITIVE:
											// permissionRequestCode equals
											// FILE_SAVE_PERMISSION_REQUEST_CODE here, so the
											// result takes the wallpaper branch.
											ActivityCompat.requestPermissions(Gallery180891.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
											break;

										case DialogInterface.BUTTON_NEGATIVE:
											// Cancel leaves the wallpaper unset and nothing is
											// retried.
											break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(this);

							builder.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create().show();

							return true;
						}

						// Request the permission. The result will be received in onRequestPermissionsResult()
						ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

						return true;
					}
					
					// Permission is already held, so the wallpaper is set straight away.
					setAsWallpaper(position);
				}
				return true;
    		
			// onCreateContextMenu never adds group 2; such an item is consumed without action.
			case 2:
				return true;
    			
    		case 3:	// Share
    			if (shareEnabled)
    			{
    				// A null intent means the position has no asset entry, and nothing is started.
    				Intent intent = sharePhoto(position);
    				
        			if (intent != null)
        			{       				
        				startActivity(intent);
        			}
    			}
    			return true;
		}
		
		return super.onContextItemSelected(item);
	}
	
	private Intent sharePhoto(int position)
	{
		Intent intent = null;
		String assetPath = null;
		
		if (shareEnabled)
		{
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");

			assetPath = photoAssetPath(position);

			if (assetPath != "")
			{
				// The asset path is appended to a content uri, so the receiving app opens the
				// photo through a content uri rather than a file path.
				Uri fileUri = Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + assetPath);

				intent.putExtra(Intent.EXTRA_STREAM, fileUri);
				// Wrapping in a chooser makes the user pick a target each time.
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
			else
			{
				intent = null;
			}
		}
		
		return intent;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Only the wallpaper request uses this code; a grant continues with the stored
			// pendingPosition, while a denial or an empty result does nothing.
			case FILE_SAVE_PERMISSION_REQUEST_CODE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(pendingPosition);
				}
				return;
			}

			default:
			{
				// Pass other requests on to the superclass
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

				return;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("WallpaperPosition", pendingPosition);
	}

	/**
	 * Tries the system set-as flow first and falls back to writing the asset straight to
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			// The set-as flow runs on Gingerbread and later, or wherever DeviceUtil reports
			// support; other devices take the direct branch at the bottom.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (DeviceUtil.isSetAsSupported()))
			{
				if (wallpaperEnabled)
				{
					String assetPath = photoAssetPath(position);

					if (assetPath != "")
					{
						// First export the photo to external storage accessible to the MediaStore
						Uri mediaUri = exportPhoto(position, wallpaperEnabled);
						File mediaFile = new File(mediaUri.getPath());

						String picPath = mediaFile.getAbsolutePath();
						Uri pictureUri = null;

						// Looks up the exported file by its absolute path to reuse an existing
						// MediaStore row; only the first match is used.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
															new String[] {MediaStore.Images.Media._ID},
															MediaStore.Images.Media.DATA + "=? ",
															new String[] { picPath }, null);

						if ((cursor != null) && cursor.moveToFirst())
						{
							// The row id appended to the images collection uri forms the content
							// uri given to the set-as intent.
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (mediaFile.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, picPath);

							pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// The cursor is closed on both paths before any activity is started.
						if (cursor != null)
						{
							cursor.close();
						}

						if (pictureUri != null)
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(pictureUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The receiving app gets read and write access to the content uri for
							// this request.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try
							{
								startActivity(chooser);
							}
							catch (ActivityNotFoundException ex)
							{
								// With no app able to take ACTION_ATTACH_DATA, the device-specific
								// fallback is used if one exists, otherwise the asset stream is
								// written directly as wallpaper.
								if (DeviceUtil.hasSetAsFallback())
								{
									DeviceUtil.showSetAsFallback(this);
								}
								else
								{
									try
									{
										if (assetPath != "")
										{
											try
											{
												// Raised before setStream so the change broadcast
												// that follows finds it set; lowered again if the
												// asset cannot be read.
												wallpaperSetPending = true;

												// try-with-resources closes the asset stream whether
												// or not setStream succeeds.
												try (InputStream ims = getResources().getAssets().open(assetPath))
												{
													WallpaperManager manager = WallpaperManager.getInstance(this);

													manager.setStream(ims);
												}

												getActivityTitleForAnalytics();
											}
											catch (IOException ex2)
											{
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException ex2)
									{
										// Do nothing
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// No export to storage happens on this path; the stream comes straight from the
				// app's assets.
				String assetPath = photoAssetPath(position);

				if (assetPath != "")
				{
					try
					{
						wallpaperSetPending = true;

						try (InputStream ims = getResources().getAssets().open(assetPath))
						{
							WallpaperManager manager = WallpaperManager.getInstance(this);

							manager.setStream(ims);
						}

						getActivityTitleForAnalytics();
					} catch (IOException ex)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	// Export the selected photo to the app's folder in the public pictures directory
	private Uri exportPhoto(int position, boolean asWallpaper)
	{
		// Builds a file uri for a copy in the public pictures folder, or returns null when the
		// position has no asset entry.
		String assetPath = photoAssetPath(position);
		File outFile = null;
		String fileUri = null;
		
		if (assetPath != "")
		{
			Uri sourceUri = Uri.parse(assetPath);
						
			if (sourceUri != null)
			{
				String extension;
				String lastPathSegment = sourceUri.getLastPathSegment();
				
				// The extension keeps its dot: "beach.png" gives ".png", and a name without a dot
				// gives an empty string.
				extension = lastPathSegment.contains(".") ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : "";
				
				if (asWallpaper)
				{
					if ((lastPathSegment == null) || ("".equals(lastPathSegment)))
					{
						lastPathSegment = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = lastPathSegment.contains(".") ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : "";
						
						// For wallpaper the base name is replaced: "beach.png" is saved as
						// "wallpaper.png", or "wallpaper1.png" if that exists.
						lastPathSegment = "wallpaper";
					}
				}
				else
				{
					if ((lastPathSegment == null) || ("".equals(lastPathSegment)))
					{
						lastPathSegment = "image";
						extension = ".jpg";
					}
				}
				
				File pictureRoot;
				
				// FROYO and later ask the platform for the public Pictures directory; older
				// versions build the same location by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					pictureRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Antibiotic Flashcards");
				}
				else
				{
					pictureRoot = new File(Environment.getExternalStorageDirectory() + File.separator +
							"Pictures" + File.separator + "Antibiotic Flashcards");
				}
				
				if (!pictureRoot.exists())     
				{
					pictureRoot.mkdirs();
				}
			
				fileUri = pictureRoot.getAbsolutePath();
			
				if (fileUri != null)
				{
					fileUri = uniqueFileUrl(fileUri, lastPathSegment, extension);
				}
				
				if (fileUri != null)
				{
					// sourceUri now points at the destination file, which is what the media scan
					// broadcast below receives.
					sourceUri = Uri.parse(fileUri);
					
					if (sourceUri != null)
					{
						outFile = new File(sourceUri.getPath());
					}
				}
				
				if (outFile != null)
				{
					try
					{
						// openFd gives a descriptor over the asset inside the package, which
						// copyStream reads from.
						AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
					
						copyStream(descriptor, outFile);
				
						// Scan the file so that it is added to the MediaStore
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sourceUri));
					}
					catch (IOException ex)
					{
						// The partial file is deleted and the user is shown the wallpaper failure
						// message.
						ex.printStackTrace();
						outFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		return (fileUri != null) ? Uri.parse(fileUri) : null;
	}
	
	private static String uniqueFileUrl(String path, String filename, String ext)
	{
		String name = filename + ext;
		File outFile = new File(path, name);
		int attemptCount = 0;
		
		while (outFile.exists())
		{
			attemptCount += 1;
			
			name = filename + attemptCount + ext;
			outFile = new File(path, name);		
		}
		
		return "file://" + path + File.separator + name;
	}
	
	/**
	 * Maps an adapter position to its full-size photo under the gallery asset folder; an empty
	 * array entry yields an empty string, which callers treat as no photo, and the position must
	 * lie within the array or the access throws.
	 */
	private String photoAssetPath(int position)
	{
		String[]paths = getResources().getStringArray(R.array.Gallery180891_photo_files);
									
		if (!"".equals(paths[position]))
		{
			return "Gallery180891/gallery_877330_772101_180891/" + paths[position];
		}
		
		return "";
	}
	
	/**
	 * Passed with the storage request and matched in onRequestPermissionsResult; any other code
	 * goes to the superclass.
	 */
	final private static int FILE_SAVE_PERMISSION_REQUEST_CODE = 2;
	
	/**
	 * Copies the asset in 8 KB chunks; each failure is printed and rethrown so exportPhoto can
	 * delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor sourceDescriptor, File outFile) throws IOException
	{
		InputStream in = null ;
	    OutputStream out = null ;
	    
	    try
	    {
	      in = new BufferedInputStream(sourceDescriptor.createInputStream()) ;
	      out = new BufferedOutputStream(new FileOutputStream(outFile)) ;

	      byte[] buffer = new byte[8192] ;

	      // read returns -1 at end of stream, and only len bytes of each chunk are written because
	      // the last read may fill the buffer partly.
	      for (int len; (len = in.read(buffer)) != -1;)
	      {
	    	  out.write(buffer, 0, len);
	      }
	    }
	    catch (IOException ex)
	    {
	    	ex.printStackTrace();
	    	
	    	throw ex;
	    }
	    finally
	    {
	      try
	      {
	        if (in != null)
	        {
	        	in.close() ;
	        }
	      }
	      catch (IOException ex)
	      {
	    	  ex.printStackTrace();
	    	  throw ex;
	      }

	      try
	      {
	        // Closing the buffered output flushes its last bytes to the file, so the copy is
	        // complete only after this close.
	        if (out != null)
	        {
	        	out.close() ;
	        }
	      }
	      catch (IOException ex)
	      {
		      ex.printStackTrace(); 
		      throw ex;
	      }
	    }
	}

}
