/*
 * Shows a swipeable pager of bundled photo assets, one page per entry in a string array of file
 * names, with titles and captions taken from parallel arrays at the same position. It also offers
 * a captions toggle, sharing, and setting a photo as wallpaper. The inner adapter creates the
 * fragments and keeps weak references to them by position, so updateFragmentState and the captions
 * menu item can push caption visibility to pages that already exist. Wallpaper requests always
 * pass through checkStoragePermission, which calls setWallpaper at once or after
 * onRequestPermissionsResult with code 2. setWallpaper either streams the asset into
 * WallpaperManager or exports a copy and offers an ACTION_ATTACH_DATA chooser. The
 * wallpaperPending flag is shared with an inner receiver, so the success toast appears only for
 * changes this activity started.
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
import android.content.res.AssetManager;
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
 * The activity registers itself as its own pager's page-change listener in onCreate, so
 * onPageScrolled and onPageSelected below are driven by that pager.
 */
public class Gallery180889_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	/*
	 * Intent may have an optional "index_position" argument that contains
	 * an integer position of a particular photo. To disable, set readIndexFromIntent = false.
	 */
	int selectedIndex = -1;
    private boolean readIndexFromIntent = true;
    /**
     * Assigned in onCreate from R.id.pager. onPageSelected clears its activeView field on every
     * page change.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    
    // Set to false to disable menu option.
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    
    // Set to false to disable menu option.
    private boolean shareEnabled = true;
    
    // Set to false to disable captions toggle menu option.
    private boolean captionsDefault = true;
    
    /**
     * Static, so one helper is shared by every instance of this activity. Here it is used only by
     * isParentReachable, with the key "material".
     */
    private static MivorioActivity.ActivityHelper sharedHelper = new ActivityHelper();
	
    /**
     * Final, so the same receiver object registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    
    /**
     * Toggles visibility of captions in fragments. This value can be changed by the options menu
     * in this activity.
     * @see #onCreateOptionsMenu(Menu)
     */
    private boolean captionsVisible = captionsDefault;
    
    /**
     * Records whether the activity is expecting a broadcast wallpaper change message.
     */
    private boolean wallpaperPending = false;
    
    @Override
	protected void setContentView() {
		// The layout must provide R.id.pager, which is cast to PhotoViewPager, and
		// R.id.contentAdLayout, which is cast to LinearLayout. onCreate looks up both.
		setContentView(R.layout.photo_main);
	}
    
    @Override
	protected boolean isParentReachable() {
		return sharedHelper.isParentReachable(this, "material");
	}
    
    /* (non-Javadoc)
     * @see com.mivorio.dev772101.app877330.MivorioActivity#getParentClassNamesArray()
     */
    @Override
	public String[] getParentClassNamesArray() {
    	// The parent class names come from a resource array, not from code.
    	return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected int getDetailOverridesResId()
	{
		// The two unpinned detail styles are swapped for their pinned counterparts, and any other
		// value is returned unchanged. For example, UnpinnedNoImage becomes PinnedNoImage. An
		// unrelated style leaves overrideResId at 0, so customResId itself is returned.
		int customResId = super.getDetailOverridesResId();
		int overrideResId = 0;
		switch (customResId) {
			case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
				overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
				break;
			case R.style.DetailOverrides_UnpinnedNoImage:
				overrideResId = R.style.DetailOverrides_PinnedNoImage;
				break;
		}
		return overrideResId != 0 ? overrideResId : customResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery180889_activity_title);
	}
	    
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery180889_activity_title);

		// A saved bundle takes precedence over captionsDefault, and a bundle missing the
		// "CaptionState" key yields true. onRestoreInstanceState later reads the same key again.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		// This must be set before the pager adapter creates any page, because getItem passes
		// imageCache to each new fragment.
		imageCache = ImageCache.getInstance(this);

		// Registered before any menu action can set wallpaperPending, so the receiver is listening
		// before a wallpaper change can be broadcast. It is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);
        
        // Locate the pager view in the content view
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        // The adapter is built before the pager is bound to it. setAdapter must come before
        // setCurrentItem below, or there would be no pages to jump to.
        pager = (PhotoViewPager)findViewById(R.id.pager);
        
        // Set 16dp margin between photos.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        
    	pager.setAdapter(pagerAdapter);
        
    	// Registering after setAdapter means the pager's callbacks reach this activity from then
    	// on.
    	pager.setOnPageChangeListener(this); 
    	
    	if (readIndexFromIntent) {
	        // Lookup any intent data passed on start of the activity.
	        Intent callerIntent = getIntent();
	        
	        Bundle extras = callerIntent.getExtras();
	
	        // Only -1 counts as "no index". Any other value is passed straight to setCurrentItem
	        // with smooth scrolling off, so the pager opens on that photo without an animation.
	        int idx = extras != null ? extras.getInt("index_position", -1) : -1;
	
	        if (idx != -1) {
	        	pager.setCurrentItem(idx, false);
	        }
    	}

		// The same call is repeated in onDelayedAdLoad, using the same container and the CONTENT
		// placement.
		AdLoader.loadAd(this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.Placement.CONTENT);
    }
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.Placement.CONTENT);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Nothing to do.
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page at position and the page to its right can both be on screen, so
		// both receive the current caption state without animation. At the last page, position + 1
		// equals getCount() and updateFragmentState skips it. For example, with 5 photos and
		// position 4, position 5 is ignored.
		updateFragmentState(position, captionsVisible, false);
		updateFragmentState(position + 1, captionsVisible, false);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;
		// Caption state is applied non-interactively here, so a newly selected page matches the
		// current toggle.
		updateFragmentState(position, captionsVisible, false);
	}

	/**
	 * Positions outside 0 to getCount()-1 are ignored silently. The interactive flag is passed
	 * straight to the fragment, and only the captions menu toggle passes true, for the current
	 * page.
	 */
	private void updateFragmentState(int position, boolean captionsVisible, boolean interactive) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// Use instantiateItem rather than getItem because it checks if we already have 
			// created, or restored from state, a sticky reference to the fragment object in
			// this position.
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, interactive);
			}
		}
	}

    /**
     * Null until onCreate assigns it. The adapter's getItem reads it at the moment each fragment
     * is created.
     */
    private ImageCache imageCache = null;
    

	/**
	 * Copies the specified asset to the specified file.
	 * @param assetDescriptor
	 * @param destinationFile
	 * @throws IOException
	 */
    private static void copyAsset(AssetFileDescriptor assetDescriptor, File destinationFile) throws IOException {
    	// Copies in 8192-byte chunks until read returns -1. An IOException is printed and then
    	// rethrown so exportImage can clean up. Both streams are closed in finally, input first,
    	// and a failure while closing is also rethrown.
    	InputStream in = null;
       OutputStream out = null;

       try {
           in = new BufferedInputStream(assetDescriptor.createInputStream());
           out = new BufferedOutputStream(new FileOutputStream(destinationFile));

           byte[] buffer = new byte[8192];
           int count;
           while ((count = in.read(buffer)) != -1)
           {
               out.write(buffer, 0, count);
           }
       } catch (IOException e) {
           e.printStackTrace();
           throw e;
       } finally {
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
    
    private Uri exportImage(int photoIndex, boolean forWallpaper) {

    	String photoPath = getPhotoPath(photoIndex);
    	if (photoPath != "") {
    		Uri fileUrl = Uri.parse(photoPath);
    		if (fileUrl != null) {
    			// Takes the last segment of the asset-relative path. For example, ".../sunset.png"
    			// gives "sunset.png".
    			String fileName = fileUrl.getLastPathSegment();
    			// The extension keeps its dot, for example "photo_3.png" gives ".png"; no dot gives "".
    			String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
    			// In wallpaper mode, "sunset.png" becomes base name "wallpaper" with extension
    			// ".png". An empty name becomes "wallpaper" with ".jpg".
    			if (forWallpaper) {
    				if (fileName == null || "".equals(fileName)) {
        				fileName = "wallpaper";
        				extension = ".jpg";
    				}
    				else {
    					extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
    					fileName = "wallpaper";
    				}
    			}
    			else {
    				// Outside wallpaper mode, an empty name falls back to "image" with ".jpg".
    				if (fileName == null || "".equals(fileName)) {
    					fileName = "image";
    					extension = ".jpg";
    				}
    			}
            	File outputDir;
    			// From FROYO on, the public pictures directory API is used. Older releases build
    			// the equivalent path by hand under external storage. Both use the same subfolder
    			// name.
    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                	outputDir = new File(
                			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        					File.separator + "Antibiotic Flashcards");
    			}
    			else {
                	outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + 
                			"Pictures" + File.separator + 
                			"Antibiotic Flashcards");
    			}
                // Creates the subfolder and any missing parents the first time an image is
                // exported.
                if(!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            	String photoUri = outputDir.getAbsolutePath();
            	if (photoUri != null) {
            		// Picks a name that does not exist yet, so earlier exports are not
            		// overwritten.
            		photoUri = uniqueFileUrl(photoUri, fileName, extension);
            	}
            	Uri resultUri;
            	resultUri = photoUri != null ? Uri.parse(photoUri) : null;
            	
            	File destinationFile = resultUri != null ? new File(resultUri.getPath()) : null;
                if (destinationFile != null) {
	                try {
		    			Resources r = getResources();
		    	        AssetManager am = r.getAssets();
		    			AssetFileDescriptor assetDescriptor = null;
	
	                	// openFd takes a path relative to the assets root, which is the form
	                	// getPhotoPath returns.
	                	assetDescriptor = am.openFd(photoPath);
	
	                	copyAsset(assetDescriptor, destinationFile);
	                	
	                	// The scan request asks the media store to index the new file.
	                	// setWallpaper then looks for that row by its absolute path.
	                	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
					} catch (IOException e) {
						e.printStackTrace();
						destinationFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
                }
                return resultUri;
    		}
    		else {
    			return null;
    		}
    	}
    	else { // Image does not exist as an asset.
    		return null;
    	}
    }
    
    private static String uniqueFileUrl(String folderUri, String fileName, String extension) {
    	String name = fileName + extension;
    	File file = new File(folderUri, name);
    	int index = 0;
    	while (file.exists()) {
    		index++;
    		name = fileName + String.valueOf(index) + extension;
    		file = new File(folderUri, name);
    	}
    	return "file://" + folderUri + File.separator + name;
    }

    /**
     * Set to 2 on each call of checkStoragePermission. The rationale dialog's listener reads it
     * when the user taps OK.
     */
    private int storagePermissionRequestCode;
    
    /**
     * Both the options menu and the context menu route wallpaper requests here. If write access is
     * already granted, setWallpaper runs at once for the current page. Otherwise the result
     * arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
		// 2 must match the case in
		// onRequestPermissionsResult.
		storagePermissionRequestCode = 2;
    	int hasWriteStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
		    // When the platform asks for a rationale, OK in the dialog issues the request and
		    // Cancel does nothing, so no wallpaper is set.
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(
									Gallery180889_Content.this, 
									new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
									storagePermissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE: // Do nothing.
							break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, buttonListener)
						.setNegativeButton(android.R.string.cancel, buttonListener)
						.create()
						.show();
		    } else {
		    	ActivityCompat.requestPermissions(
		    			this, 
		    			new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
		    			storagePermissionRequestCode);
		    }
		} else {
			// Uses the page showing now, not any index saved earlier.
			setWallpaper(pager.getCurrentItem());
		}
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Case 2 must equal storagePermissionRequestCode, and other codes go to the base class. A
		// denial does nothing. On a grant, the page current at that moment is used.
		switch (requestCode) {
		case 2:
			// An empty results array is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Items are told apart by group id, 1 for wallpaper and 3 for share, and all use item id
		// 0. That is why onContextItemSelected switches on getGroupId.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		int photoIndex = pager.getCurrentItem();
		// A value of -1 sends the item to the base class without handling it here.
		if (photoIndex != -1) {
	    	// Groups 1 to 3 report the item as handled, even when the matching feature flag is
	    	// off. Any other group goes to the base class.
	    	switch (item.getGroupId()) {
	    	case 1: // Set as wallpaper.
	    		if (wallpaperEnabled) {
	    			checkStoragePermission();
	    		}
	    		break;
	    	case 2:
	    		break;
	    	case 3: // Share
	    		if (shareEnabled) {
	    			Intent shareIntent = buildShareIntent(photoIndex);
	    			if (shareIntent != null) {
	    				startActivity(shareIntent);
	    			}
	    		}
	    		break;
	    	default:
	    		return super.onContextItemSelected(item);
	    	}
	    	return true;
		}
		else {
			return super.onContextItemSelected(item);
		}
    }
    
    @Override
    protected String getActivityTypeForAnalytics() 
	{
		return "Photo";
	}
    
    /**
     * Wraps an ACTION_SEND intent in a chooser. It returns null when sharing is disabled or the
     * index has no file name. The MIME type is always image/jpeg, whatever the file's extension.
     */
    private Intent buildShareIntent(int photoIndex) {
		Intent sendIntent = null;
		
		// Share the photo asset through this app's file asset provider.
		if (shareEnabled) {
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			
			String photoPath = getPhotoPath(photoIndex);
	    	if (photoPath != "") {
				// The asset-relative path from getPhotoPath is appended directly after the
				// provider authority.
				Uri photoUri = Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + photoPath);
				sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
	    	}
	    	else {
	    		sendIntent = null;
	    	}
		}
		
		return sendIntent != null ? Intent.createChooser(sendIntent, getString(R.string.share_using)) : null;
	}
	
	/**
	 * Returns "" when the index is outside the array or the entry is blank. Otherwise it prefixes
	 * the gallery asset folder. For example, index 0 holding "a.jpg" gives
	 * "Gallery180889/gallery_877330_772101_180889/a.jpg", and an index equal to the array length
	 * gives "".
	 */
	private String getPhotoPath(int photoIndex) {
		String photoPath = "";
		String[] photoFileNames = getResources().getStringArray(R.array.Gallery180889_photo_files);
		if (photoIndex >= 0 && photoIndex < photoFileNames.length && !"".equals(photoFileNames[photoIndex])) {
			photoPath = "Gallery180889/gallery_877330_772101_180889/" + photoFileNames[photoIndex];
		}
		return photoPath;
	}
	
    /**
     * Has two routes. Below GINGERBREAD, when set-as is not supported, the asset is streamed
     * straight into WallpaperManager. In every other case the image is exported and offered to a
     * set-as chooser. Below GINGERBREAD with set-as supported, the export route is taken.
     */
    private void setWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !DeviceUtil.isSetAsSupported()) {
				String photoPath = getPhotoPath(photoIndex);
		    	if (photoPath != "") {
			        try {
				        wallpaperPending = true; // Set this before calling setStream() so the receiver can check it.
			        	// Try-with-resources closes the asset stream even when setStream throws.
			        	try (InputStream wallpaperStream = getResources().getAssets().open(photoPath)) {
				        	WallpaperManager.getInstance(this).setStream(wallpaperStream);
			        	}
				        getActivityTitleForAnalytics();
				    } catch (IOException e) {
				    	// Cleared on failure so that a later, unrelated wallpaper broadcast does
				    	// not show the success toast.
				    	wallpaperPending = false;
				    	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				    }
		    	}
			}
			else if (wallpaperEnabled) {
				String photoPath = getPhotoPath(photoIndex);
		    	if (photoPath != "") {
					// The second argument is wallpaperEnabled, which is true inside this branch,
					// so the copy is named "wallpaper".
					Uri imageUri = exportImage(photoIndex, wallpaperEnabled);
					File imageFile = new File(imageUri.getPath());
		            String absPath = imageFile.getAbsolutePath();
	
		            // Looks up the exported file's row in the media store by absolute path, using
		            // the DATA column. The scan broadcast sent during export may not have finished
		            // yet, so the insert below covers that case.
		            Cursor cursor = getContentResolver().query(
		                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                        new String[] { MediaStore.Images.Media._ID },
		                        MediaStore.Images.Media.DATA + "=? ",
		                        new String[] { absPath }, null);
		            Uri newImageUri = null;
		            if (cursor != null && cursor.moveToFirst()) {
		            	int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		            	int id = cursor.getInt(idx);
		            	newImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		            			String.valueOf(id));
		            } else if (imageFile.exists()) {
		                ContentValues values = new ContentValues();
		                values.put(MediaStore.Images.Media.DATA, absPath);
	
		                newImageUri = getContentResolver().insert(
		                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            }
		            // The cursor is closed whether or not a row was found.
		            if (cursor != null) {
		            	cursor.close();
		            }
	
		            if (newImageUri != null) {
		                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);                                          
		                intent.setDataAndType(newImageUri, "image/*");                                
		
		                intent.putExtra("mimeType", "image/*");
		                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
		                // The new-task flag is added to the chooser intent.
		                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                getActivityTitleForAnalytics();
		                try {
							startActivity(chooserIntent);
						}
		                // No activity handles the chooser; fall back to setting the wallpaper directly.
		                catch (ActivityNotFoundException e) {
		                	// A device-specific fallback is preferred. Otherwise the asset is
		                	// streamed straight into WallpaperManager, as in the older-release
		                	// route.
		                	if (DeviceUtil.hasSetAsFallback()) {
		                		DeviceUtil.showSetAsFallback(this);
		                	}
		                	else {
		                		try {
			                		if (photoPath != "") {
				                		try {
									        // As in the first route, the flag must be set before
									        // setStream so the receiver sees it when the broadcast
									        // arrives.
									        wallpaperPending = true; // Set this before calling setStream() so the receiver can check it.
								        	try (InputStream wallpaperStream = getResources().getAssets().open(photoPath)) {
									        	WallpaperManager.getInstance(this).setStream(wallpaperStream);
								        	}
									        getActivityTitleForAnalytics();
									    } catch (IOException ex) {
									    	wallpaperPending = false;
									    	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									    }
						        	}
		                		} catch (NullPointerException ex) {
		                			// Prevent crash
		                		}
		                	}
		                }
	
		            }
			    }
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
	    MenuItem menuItem;
	    // The captions item is removed when captionsDefault is false, and the wallpaper item is
	    // removed when wallpaper is disabled.
	    if (menu != null) {
	    	if (!captionsDefault) {
	    		menu.removeItem(R.id.captions);
	    	}
	    	
	    	if (!wallpaperEnabled) {
	    		menu.removeItem(R.id.set_as_wallpaper);
	    	}
	    }
		if (shareEnabled) {
			// The share item is added in code, always shown as an action, with R.id.share so
			// onOptionsItemSelected can match it.
			menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
	    return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page animates its change. The other live pages are updated without
			// animation, and pages not yet created read captionsVisible in getItem.
			captionsVisible = !captionsVisible; // Toggle
			int currentPosition = pager.getCurrentItem();
			updateFragmentState(currentPosition, captionsVisible, true);
			// Reset visibility of other captions.
			for (int i=0; i<pagerAdapter.getCount(); ++i) {
				Fragment registeredFragment = null;
				// References cleared by destroyItem, or by garbage collection, return null and are
				// skipped. Positions never instantiated have no map entry.
				WeakReference<Fragment> ref = pagerAdapter.pageFragments.get(i);
				if (ref != null) {
					registeredFragment = ref.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment)registeredFragment;
				if (i != currentPosition && fragment != null) {
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			return true;
		case R.id.share:
			int photoIndex = pager.getCurrentItem();
			// This is the same path as context-menu sharing. A null intent means there is nothing
			// to share.
			Intent sendIntent = buildShareIntent(photoIndex);
			if (sendIntent != null) {
				startActivity(sendIntent);
			}
			return true;
		case R.id.set_as_wallpaper:
			// Always goes through the permission check. setWallpaper is called only once access is
			// granted.
			checkStoragePermission();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * These lifecycle overrides only forward to the base class. Receiver cleanup happens in
	 * onDestroy.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	    
    @Override
	protected void onStop()
	{
		super.onStop();
	}
    
    @Override
	protected void onPause() 
	{
		super.onPause();		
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
		
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
    
    @Override
	protected void onStart()
	{
		super.onStart();
	}

	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
        	// Reads the same key that onSaveInstanceState writes, with true as the default.
        	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    	}
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	if (savedInstanceState != null) {
    		// Stores the toggle so that onCreate and onRestoreInstanceState can rebuild it after
    		// recreation.
    		savedInstanceState.putBoolean("CaptionState", captionsVisible);
    	}
    }
	
	/**
	 * Non-static, so getItem reads the activity's resources, captionsVisible and imageCache as
	 * they are at creation time. The state-saving base class can destroy pages that are off screen
	 * and recreate them later.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// The file-name array is read on every call. The title and caption arrays are indexed
			// by the same position, so they need at least as many entries.
			return getResources().getStringArray(R.array.Gallery180889_photo_files).length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
		@Override
		public final Fragment getItem(int position) {
			Resources r = getResources();
			if (r != null) {
				String[] photoFileNames = r.getStringArray(R.array.Gallery180889_photo_files);
				String[] photoTitles = r.getStringArray(R.array.Gallery180889_photo_titles);
				String[] photoCaptions = r.getStringArray(R.array.Gallery180889_photo_captions);
				if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
					// Uses the same asset folder prefix as getPhotoPath, but without the
					// blank-entry check.
					String path = "Gallery180889/gallery_877330_772101_180889/" + photoFileNames[position];
					
					String title = photoTitles[position];
					String caption = photoCaptions[position];
					return PhotoViewerFragment.newInstance(path,
							title,
							caption,
							captionsVisible,
							imageCache);
				}
			}
			return null;
	    }

	    @Override
	    public final Object instantiateItem(ViewGroup container, int position) {
	        // The base class may return an existing or restored fragment for this position, so the
	        // reference is replaced even when the fragment is the same object.
	        Fragment fragment = (Fragment)super.instantiateItem(container, position);

	        if (fragment != null) {
		        WeakReference<Fragment> ref = pageFragments.get(position);
		        if(ref != null)
		            ref.clear();
		        
		        // updateFragmentState and the captions toggle look up live pages through this map.
		        pageFragments.put(position, new WeakReference<Fragment>(fragment));
	        }
	        
	        return fragment;
	    }     
	
	    @Override 
	    public final void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        
	        // The reference is cleared but its map entry stays, so later lookups get a
	        // WeakReference whose get() returns null.
	        WeakReference<Fragment> ref = pageFragments.get(position);
	        if(ref != null)
	            ref.clear();
	    }
	
	    // Active fragments by position.
	    Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

	}

	// Confirms a wallpaper change started by this activity.
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        // Show a Toast message only if this activity set the wallpaper.
	        if (wallpaperPending) {
	            String message = context.getString(R.string.wallpaper_set_successfully);
	            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	            // Resetting the flag means only the first change broadcast after this activity's
	            // own request triggers the toast.
	            wallpaperPending = false;
	        }
		}
	}
}
