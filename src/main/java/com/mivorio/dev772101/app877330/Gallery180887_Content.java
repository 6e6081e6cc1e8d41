/*
 * Shows the photos bundled as assets in a swipeable pager, each with a title and caption, and lets
 * the user toggle captions, share the current photo or set it as wallpaper. The adapter builds
 * each page from three parallel string arrays and keeps weak references to live pages by position,
 * so a caption toggle can reach them. Setting wallpaper first asks for external storage write
 * permission, then copies the asset into the public Pictures directory, finds or inserts its
 * MediaStore row and offers that URI through an "attach data" chooser, or writes the asset stream
 * to WallpaperManager directly. The captionsVisible flag is shared by the options menu, the page
 * listener and saved state, and a receiver registered in onCreate and unregistered in onDestroy
 * confirms a direct wallpaper set with a toast.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page change listener, so every scroll or selection reapplies the current caption
 * setting to the pages involved.
 */
public class Gallery180887_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;
    /**
     * When true, onCreate reads the "index_position" extra from the launching intent and opens the
     * pager on that photo without animation.
     */
    private boolean restoreIndexEnabled = true;
	
	/**
	 * Computed once when the activity object is built; it gates the context menu entry, the
	 * options menu item and setAsWallpaper itself.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	
	/**
	 * Used as the caption state when there is no saved state, and when false the captions toggle
	 * is removed from the options menu.
	 */
	private boolean captionsDefault = true;
	/**
	 * Set to 2 before each permission request; onRequestPermissionsResult matches the literal case
	 * 2, so the two must stay equal.
	 */
	private int permissionRequestCode;
	
	
	/**
	 * Every wallpaper change broadcast arrives here, but the toast shows only while
	 * wallpaperPending is set; clearing the flag keeps later changes by other apps silent.
	 */
	private class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
	    		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	    		wallpaperPending = false;
			}
		}	
	}
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager write, and reset either by the receiver or when
	 * that write fails with an IOException.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Field initializers run in declaration order, so captionsDefault already holds its value
	 * here.
	 */
	private boolean captionsVisible = captionsDefault;
	
	/**
	 * Obtained in onCreate and handed to every page fragment that getItem creates.
	 */
	private ImageCache imageCache = null;
	
	/**
	 * FragmentStatePagerAdapter removes fragments that leave the offscreen range and keeps only
	 * their saved state, which is why live pages are tracked through weak references.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		
		/**
		 * Entries are cleared but never removed, so a key whose reference returns null means that
		 * position has no live page.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();
		
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);

			// The key stays in the map after clear(); readers must treat a null get() as no page.
			WeakReference<Fragment> wr = fragmentCache.get(position);
	        if(wr != null)
	        {
	            wr.clear();
	        }
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        // The base class returns the fragment already added for this position or creates one
	        // through getItem; applyPageState also calls this, and each call refreshes the cache
	        // entry.
	        Object obj = super.instantiateItem(container, position);
	        if (obj != null) {
		        PhotoViewerFragment fr = (PhotoViewerFragment) obj;
		
		        WeakReference<Fragment> wr = fragmentCache.get(position);
		        if(wr != null)
		        {
		            wr.clear();
		        }
		
		        fragmentCache.put(position, new WeakReference<>(fr));
	        }
	        return obj;
	    }
		
	    @Override
	    public int getCount() {
	    	// Return # of photos
	    	return getResources().getStringArray(R.array.Gallery180887_photo_files).length;
	    }
	
	    public PhotoPagerAdapter(FragmentManager fragmentManager) {
	        super(fragmentManager);
	    }
	 
	    /**
	     * Returns null when resources or any of the three arrays are unavailable; otherwise the
	     * page gets its title, caption, the current caption setting and the shared image cache.
	     */
	    @Override
	    public Fragment getItem(int position) {
	    	Fragment fragment = null;
	    	Resources resources = getResources();
	    	
	    	String [] photoAssets = null;
	    	String [] titleStrings = null;
	    	String [] captionStrings = null;
	    	
	    	if (resources != null) {
	    		photoAssets = resources.getStringArray(R.array.Gallery180887_photo_files);
		    	titleStrings = resources.getStringArray(R.array.Gallery180887_photo_titles);
		    	captionStrings = resources.getStringArray(R.array.Gallery180887_photo_captions);
	    	}
	    	
	    	if (photoAssets != null && titleStrings != null && captionStrings != null) {
	    		// Uses the same asset folder prefix as photoPath, so sharing and wallpaper export
	    		// point at the file that this page shows.
	    		String assetPath = "Gallery180887/gallery_877330_772101_180887/" + photoAssets[position];
	    		fragment = PhotoViewerFragment.newInstance(assetPath, titleStrings[position], captionStrings[position], captionsVisible, imageCache);
	    	}
	    	
	    	return fragment;
		}
	    
	}
	
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static ActivityHelper navigationHelper = new ActivityHelper();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery180887_activity_title);

		// A saved "CaptionState" wins over the default; a bundle without the key gives true.
		captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);
		
		imageCache = ImageCache.getInstance(this);

    	// Register wallpaper changed receiver
    	IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    	// Must stay paired with unregisterReceiver in onDestroy, which throws if the receiver was
    	// never registered.
    	registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		
		final float pageMarginDp = 16;
		// Converts the 16dp gap between pages to pixels for this screen; at density 2.0 it gives
		// 32 pixels.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                pageMarginDp, getResources().getDisplayMetrics()));
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this); 
		
		if (restoreIndexEnabled) {
			Bundle extraArguments = getIntent().getExtras();
			int restoreIndex = -1;
			if (extraArguments != null) {
				restoreIndex = extraArguments.getInt("index_position", -1);
			}
			// -1 means the extra was absent; ViewPager clamps any other index to the range of
			// existing pages.
			if (restoreIndex != -1) {
				viewPager.setCurrentItem(restoreIndex, false);
			}
		}

	    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
	    AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    if (wallpaperEnabled) {
	    	// Both entries use item id 0, so onContextItemSelected tells them apart by group:
	    	// Menu.FIRST for wallpaper and Menu.FIRST+2 for share.
	    	menu.add(Menu.FIRST, 0, 0, R.string.photo_context_menu_wallpaper);
	    }
	    
	    if (shareEnabled) {
	    	menu.add(Menu.FIRST+2, 0, 0, R.string.photo_context_menu_share);
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = viewPager.getCurrentItem();

		if (currentItem != -1) {
		
			switch (item.getGroupId()) {
				case (Menu.FIRST):
				{
					// Set as wallpaper
					if (wallpaperEnabled) {
						// Acts on whichever page is current when the permission check finishes,
						// not on currentItem captured here.
						requestStoragePermissionThenSet();
					}
				}
				break;
				// No entry is added in this group; a selection here is consumed without any
				// action.
				case (Menu.FIRST+1):
				break;
				case (Menu.FIRST+2):
				{
					// Share
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(currentItem); 
						
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
				}
				break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
			
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Sets the wallpaper at once when permission is already granted; otherwise it requests it,
	 * after a rationale dialog if the system asks for one, and the work resumes in
	 * onRequestPermissionsResult.
	 */
	private void requestStoragePermissionThenSet() {
		permissionRequestCode = 2;
		// Check whether the app already has the write external storage permission
		if (ContextCompat.checkSelfPermission(Gallery180887_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Permission not already granted, should we show a rationale?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button requests the permission; Cancel or dismissing the
						// dialog ends the flow and no wallpaper is set.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Show the system permission request dialog
								ActivityCompat
										.requestPermissions(Gallery180887_Content.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
								break;
						}
					}
				};
				
				(new android.support.v7.app.AlertDialog.Builder(Gallery180887_Content.this))
						.setMessage(getString(R.string.file_save_permission_request))
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		} else {
			// Permission already granted, go ahead and set the wallpaper
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Handles the code set in requestStoragePermissionThenSet; an empty result array,
			// which a cancelled request gives, or a denial does nothing.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					
					// Permission granted
					setAsWallpaper(viewPager.getCurrentItem());
				}
				// Returning here keeps this code from being passed on to the superclass.
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	/**
	 * Does nothing while wallpaper is disabled. On API 9 and above, or when DeviceUtil reports
	 * set-as support, it exports the photo, resolves a MediaStore URI and starts a chooser;
	 * otherwise it writes the asset straight to WallpaperManager.
	 */
	private void setAsWallpaper(int currentItem) {
    	// Set image as wallpaper
    	if (!wallpaperEnabled) {
    		return;
    	}
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) || (DeviceUtil.isSetAsSupported())) {
			if (wallpaperEnabled) {
	    		String assetPath = photoPath(currentItem);
	    		if (assetPath != "") {
					// The URI names the exported copy in the public Pictures folder, and its path
					// is used below to look up the image in MediaStore.
					Uri imageUri = exportPhoto(currentItem, wallpaperEnabled);
			    	java.io.File file = new java.io.File(imageUri.getPath());
			    	String filePath = file.getAbsolutePath();
			    	
			    	String[] selectionArgs = new String[] { filePath };
					String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };
					final String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
	
					Uri wallpaperUri = null;
					// Looks for an existing MediaStore row whose DATA column equals the file path;
					// a row with id 42 gives the media content URI with "/42" appended.
					Cursor cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
					if (cur != null && cur.moveToFirst()) {
						final int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
					}
					// Closed on every path once the URI is resolved, including when the cursor had
					// no rows.
					if (cur != null) {
						cur.close();
					}
							
					if (wallpaperUri != null) {
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// The grant flags let whichever app the user picks open the content URI.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
						Intent destIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
						destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
		    			getActivityTitleForAnalytics();
		    
			    		try {
							startActivity(destIntent);
						} catch (ActivityNotFoundException e) {
							if (DeviceUtil.hasSetAsFallback()) {
								DeviceUtil.showSetAsFallback(this);
							} else {
								// The device doesn't support pluggable wallpapers, set the wallpaper stream directly
						    	InputStream instr;
								try {
						    		String path = photoPath(currentItem);
									if (path != "") {
										try {
											// Set before setStream so the wallpaper change
											// broadcast it triggers shows the success toast.
											wallpaperPending = true;

											instr = getResources().getAssets().open(path);
				
											// Try-with-resources on the already opened stream
											// closes it once setStream returns or throws.
											try (instr) {
												WallpaperManager.getInstance(Gallery180887_Content.this).setStream(instr);
											}
									    	getActivityTitleForAnalytics();
										} catch (IOException e1) {
											// Cleared on failure so a later wallpaper change by
											// another app does not show the success toast.
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}							
									
								} catch (NullPointerException e1) {
								}
					    		
					    	}
						}
					}
	    		}
			}
		}	
    	else
    	{
    		// The device doesn't support pluggable wallpapers, set the wallpaper stream directly
	    	InputStream instr;
    		String path = photoPath(currentItem);
			if (path != "") {
				try {
					wallpaperPending = true;

					instr = getResources().getAssets().open(path);

					try (instr) {
						WallpaperManager.getInstance(Gallery180887_Content.this).setStream(instr);
					}
			    	getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}							
    	}
	}
	
	/**
	 * Returns a chooser wrapping an ACTION_SEND intent whose stream is a content URI for the
	 * photo, or null when sharing is disabled or the index has no asset.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;
		
    	// Share this photo
		if (shareEnabled) {
			shareIntent = null;
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				// Make sure we're using a shareable MIME type
				shareIntent.setType("image/jpeg");
				
				String path = photoPath(index);
				if (path != "") {
					   // The content provider receives the same relative asset path that photoPath
					   // builds, appended after its authority.
					   final Uri uri = Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + path);
					   shareIntent.putExtra(Intent.EXTRA_STREAM, uri);	
				} else {
					shareIntent = null;
				}
			}

		}
		if (shareIntent != null) {
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		
		return null;
	}
	
	/**
	 * Returns "" for an index outside the array or a blank entry; for example -1, or an index
	 * equal to the array length, gives "", and every caller checks for "" before using the path.
	 */
	private String photoPath(int photoIndex) {
    	String path = "";
		String photoAssets[];
		photoAssets = getResources().getStringArray(R.array.Gallery180887_photo_files);
		if ((photoIndex >= 0) && (photoIndex < photoAssets.length) && (!"".equals(photoAssets[photoIndex]))) {
			path = "Gallery180887/gallery_877330_772101_180887/" + photoAssets[photoIndex];
		}
		return path;
	}

	private static String uniqueFileUri(String directory, String baseName, String extension) {
		String filename = baseName + extension;
		File exportFile = new File(directory, filename);
		int trialIndex = 0;
		// Append an increasing number until the file name is free
		while (exportFile.exists()) {
			filename = baseName + (++trialIndex) + extension;
			exportFile = new File(directory, filename);
		}
		
		return "file://" + directory + File.separator + filename;
	}
	
	/**
	 * Copies in 8 KiB chunks (1024 << 3 = 8192) until read returns -1; any IOException is printed
	 * and thrown again so the caller can remove the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
	    InputStream is = null;
	    OutputStream os = null;
	    try {
	        byte[] buf = new byte[1024 << 3];
	        int len;
	        is = new BufferedInputStream(assetFd.createInputStream());
	        // FileOutputStream creates the file, or truncates it if it already exists.
	        os = new BufferedOutputStream(new FileOutputStream(file));
	        while((len = is.read(buf)) != -1) {
	            os.write(buf, 0, len);
	        }
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	        throw(ioe);
	    } finally {
	        try {
	            if (is != null)
	                is.close();
	            if (os != null)
	                os.close();
	        } catch (IOException ioe) {
	        	ioe.printStackTrace();
	        	throw(ioe);
	        }
	    }
	}
	
	/**
	 * Copies the asset into a subfolder of the public Pictures directory under a free name. With
	 * isWallpaper true, "photos/a.png" becomes "wallpaper.png", or "wallpaper1.png" if that is
	 * taken. The URI is returned even when the copy throws, so callers check that the file exists.
	 */
	private Uri exportPhoto(int currentItem, boolean isWallpaper) {
    	String path = photoPath(currentItem);
		if (path != "") {
	    	Uri assetUri = Uri.parse(path);
	    	if (assetUri != null) {
	            String fileName = assetUri.getLastPathSegment();
	    		String exportPrefix = fileName;
	    		// The extension keeps its dot, e.g. ".png"; a name with no dot gives "".
	    		String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
	    		
	    		if (isWallpaper) {
	    			exportPrefix = "wallpaper";
	    			if (fileName == null || "".equals(fileName)) {
	    				extension = ".jpg";
	    			} else {
	    				extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
	    			}
	    		} else {
	    			if (fileName == null || "".equals(fileName)) {
	    				exportPrefix = "image";
	    				extension = ".jpg";
	    			}
	    		}

	    		java.io.File exportPictureDir;
			    
			    // From API 8 the public Pictures directory is used; older builds make the same
			    // path by hand under the external storage root.
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			        exportPictureDir = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
			    } else {
					exportPictureDir = new java.io.File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + File.separator + "Antibiotic Flashcards");
			    }
			    // If mkdirs fails, the copy below throws an IOException, which is handled there.
			    if (!exportPictureDir.exists()) {
			    	exportPictureDir.mkdirs();
			    }
			    
			    String exportFileName = exportPictureDir.getAbsolutePath();
				
			    if (exportFileName != null) {
					exportFileName = uniqueFileUri(exportFileName, exportPrefix, extension);
				}
			    
			    Uri fileUri = null;
			    File exportFile = null;
			    if (exportFileName != null) {
	    			fileUri = Uri.parse(exportFileName);
	    			if (fileUri != null) {
		    		    exportFile = new File(fileUri.getPath());
	    			}
			    }
				if (exportFile != null) {
					try {
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(path);
					    copyAssetToFile(assetFd, exportFile);
					    
				   	 	// Asks the media scanner to index the new file so that the gallery and the
				   	 	// MediaStore lookup in setAsWallpaper can see it.
				   	 	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri );
						sendBroadcast(mediaScanIntent);
					    
					} catch (IOException e) {
						e.printStackTrace();
						// Removes a partly written copy, so the file.exists check in
						// setAsWallpaper fails for it.
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
	    		
	    		return fileUri;
	    	
	    	} // Export location found
		}
		
		return null;
	}
	
    /**
     * The range check lets callers pass position + 1 beyond the last page. The fragment comes from
     * the adapter, which returns the one already added for that position or creates it.
     */
    private void applyPageState (int position, boolean isCaptionsOn, boolean animate) {
    	if (position >= 0 && position < pagerAdapter.getCount()) {
    		Object obj = pagerAdapter.instantiateItem(viewPager, position);
    		if (obj != null) {
		    	PhotoViewerFragment photoViewer = (PhotoViewerFragment) obj;
		    	if (photoViewer != null) {
		    		photoViewer.setCaptionsVisible(isCaptionsOn, animate);
		    	}
    		}
    	}
    }
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page at position and the one to its right can both be on screen, so
		// both get the current setting without animation.
		applyPageState(position, captionsVisible, false);
		applyPageState(position + 1, captionsVisible, false);
	}
	
	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		applyPageState(position, captionsVisible, false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void  onDestroy() {
		super.onDestroy();
		
		// Unregister wallpaper changed receiver
		unregisterReceiver(wallpaperReceiver);
		
	}

	@Override
	protected void  onPause() {
		super.onPause();
	}

	@Override
	protected  void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override 
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);  

        if (savedInstanceState != null) {
        	// Saved under "CaptionState", the key that both onCreate and onRestoreInstanceState
        	// read.
        	savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }

    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      // Always call the superclass so it can restore the view hierarchy
      	if (savedInstanceState != null ) {
      		// Restores the flag before the superclass restores the view hierarchy; a missing key
      		// gives true.
      		captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      	}
      	super.onRestoreInstanceState(savedInstanceState);
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    	if (menu != null) {
    		if (!captionsDefault) {
    			// The captions toggle is shown only when captions start out visible by default.
    			menu.removeItem(R.id.captions);
    		}
    		if (!wallpaperEnabled) {
    			menu.removeItem(R.id.set_as_wallpaper);
    		}
    	}
    	if (shareEnabled) {
    		// Added in code under R.id.share, the id onOptionsItemSelected matches, and always
    		// shown in the toolbar with a share icon.
    		MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
    		if (shareItem != null) {
    			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    			shareItem.setIcon(R.drawable.ic_share_black_24dp);
    		}
    	}
        return super.onCreateOptionsMenu(menu);  
	}

    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

    @Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	protected boolean isParentReachable(){
	    return navigationHelper.isParentReachable(this, "material");
	}
	
	/**
	 * Maps each unpinned detail style to its pinned counterpart, for example UnpinnedNoImage to
	 * PinnedNoImage; any other style is returned unchanged.
	 */
	protected int getDetailOverridesResId() {
	    int resId = super.getDetailOverridesResId();

	    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
	        return R.style.DetailOverrides_PinnedWithBackgroundImage;
	    }
	    if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
	        return R.style.DetailOverrides_PinnedNoImage;
	    }

	    return resId;
	}
	
	protected boolean isToolbarEnabled() {
	    return true;
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	
	protected boolean isDetailActivity() {
		return true;
	}
	
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery180887_activity_title);
	}
	
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	public void onBackPressed() {
	    super.onBackPressed();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		    case R.id.set_as_wallpaper:
		        requestStoragePermissionThenSet();
		        return true;
		
		    case R.id.share:
		        Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
		        if (shareIntent != null) {
		        	startActivity(shareIntent);
		        }
		        return true;
		
		    case R.id.captions:
		    	// The current page changes with animation; other live pages switch silently, and
		    	// pages made later read captionsVisible in getItem.
		    	captionsVisible = !captionsVisible;
		    	
		    	int currentItem = viewPager.getCurrentItem();
		    	
		    	applyPageState(currentItem, captionsVisible, true);
		    	
		    	// Update only the pages that are already alive
		    	for (int i = 0; i < pagerAdapter.getCount(); ++i) {
		    		Fragment fragment = null;
		    		WeakReference<Fragment> wr = pagerAdapter.fragmentCache.get(i);
		    		if (wr != null) {
		    			fragment = wr.get();
		    		}
		    		PhotoViewerFragment photoViewer = (PhotoViewerFragment) fragment;
		    		if (i != currentItem && photoViewer != null) {
		    			photoViewer.setCaptionsVisible(captionsVisible, false);
		    		}
		    	}
		    	
		    	return true;
		    	
		    default:
		        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Supplies the layout that holds R.id.pager and R.id.contentAdLayout, both looked up in
	 * onCreate.
	 */
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
}
