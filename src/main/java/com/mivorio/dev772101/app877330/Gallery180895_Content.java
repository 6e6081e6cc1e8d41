/*
 * Shows a swipeable pager of photos whose asset paths, titles and captions come from three
 * parallel string-array resources, and lets the user share the current photo, toggle captions or
 * set it as wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment for each index and keeps
 * weak references to the instances it hands out, so the caption toggle and the page callbacks can
 * reach live fragments. The captions flag is shared state: it is saved and restored across
 * recreation and pushed into fragments on scroll, on selection and on toggle. Setting a wallpaper
 * first passes the storage-permission check, then either streams the asset straight to
 * WallpaperManager or copies it to public storage, registers it with the media store and offers it
 * to a chooser. A receiver registered in onCreate and unregistered in onDestroy shows a success
 * toast only while a wallpaper set from this screen is pending.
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
import android.content.res.AssetManager;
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

public class Gallery180895_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; here it is only used to answer
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    int currentPosition = -1;
    
	private boolean useIntentIndex 	   = true;
	/**
	 * Evaluated once when the activity is constructed; when false, the wallpaper menu item is
	 * removed, the context item is not added and setWallpaper does nothing.
	 */
	private boolean wallpaperEnabled   = ! DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled	   = true;	
	private boolean captionsDefault    = true;
	/**
	 * Kept in a final field so that onDestroy unregisters the same object that onCreate
	 * registered.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set to true just before a direct WallpaperManager write and cleared on failure or after the
	 * toast, so wallpaper changes made elsewhere do not produce a success toast.
	 */
	private boolean wallpaperPending   = false;
    
	/**
	 * Only an initial value; onCreate overwrites it from the saved state or from captionsDefault.
	 */
	private boolean captionsShown 	   = captionsDefault;

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    ImageCache imageCache = null;

    private int permissionRequestCode;

    private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(wallpaperPending){
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
	    }
	}

	/**
	 * Pages are fragments saved and destroyed by the state adapter, so only nearby pages stay
	 * alive; the weak map lets other code find those live pages without keeping them alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

	    /**
	     * Keyed by page position; entries are cleared but never removed, so a lookup can return a
	     * reference whose target is already gone.
	     */
	    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			Resources res = getResources();
			String[] photoFiles = res.getStringArray(R.array.Gallery180895_photo_files);
			return photoFiles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;

			Resources res = getResources();
			if(res != null){
				String[] photoFiles = res.getStringArray(R.array.Gallery180895_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery180895_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery180895_photo_captions);

				if(photoFiles != null && photoTitles != null && photoCaptions != null){
					// The prefix matches the one in getPhotoFile, so the pager and the share and
					// wallpaper actions resolve the same asset; the current captionsShown is
					// passed so newly created pages match the toggle.
					frag = PhotoViewerFragment.newInstance("Gallery180895/gallery_877330_772101_180895/" + photoFiles[position], 
							photoTitles[position], photoCaptions[position], captionsShown, imageCache);
				}
			}
		    return frag;
		}

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    	// The fragment is dropped by the super call first; clearing the weak reference
	    	// afterwards makes later lookups at this position yield null.
	    	super.destroyItem(container, position, object);

			WeakReference<Fragment> fragmentRef = this.fragments.get(position);
			if(fragmentRef != null) {
			    fragmentRef.clear();
            }
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        // FragmentStatePagerAdapter returns the fragment it already tracks for this position
	        // and only calls getItem when none exists, which is why updateFragment can call this
	        // to reach the live page.
	        Object obj = super.instantiateItem(container, position);

			if( obj != null ) {
			    // The cast relies on getItem only producing PhotoViewerFragment instances.
			    PhotoViewerFragment page = (PhotoViewerFragment) obj;

				WeakReference<Fragment> fragmentRef = this.fragments.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}

				// Any older reference at this position was cleared above, so the map always points
				// at the most recent instance.
				this.fragments.put(position, new WeakReference<Fragment>(page));
			}

			return obj;
	    }
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery180895_activity_title);

        // The key and the default of true match onSaveInstanceState and onRestoreInstanceState.
        this.captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		this.imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay balanced with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);	
	
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; for example a density of 2.0 gives
		// 32 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);

		pager.setAdapter(pagerAdapter);

		// Routes scroll and selection events here so the caption state can be pushed into the
		// pages involved.
		pager.setOnPageChangeListener(this);

		if(useIntentIndex){
			Bundle extras = getIntent().getExtras();

			// A missing extra or a missing bundle both yield -1, which leaves the pager on page 0;
			// any other value jumps there without animation.
			int startIndex = extras != null ? extras.getInt("index_position", -1) : -1;

			if(startIndex != -1){
				pager.setCurrentItem(startIndex, false);
			}
		}

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	// Page change callbacks from the pager
	@Override
	public void onPageScrollStateChanged(int position){}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		// During a drag, position is the page on the left and position+1 the incoming one; both
		// get the current caption state without animation, and a position+1 past the last page is
		// dropped by the range check in updateFragment.
		updateFragment(position, captionsShown, false);
		updateFragment(position+1, captionsShown, false);
	}
	
	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;
		updateFragment(position, captionsShown, false);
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

        // Loads into the same layout and placement that onCreate uses.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if(menu != null){
			// captionsDefault is initialised to true, so with the field as written the captions
			// item stays in the menu.
			if(! captionsDefault){
				menu.removeItem(R.id.captions);
			}
			
			if(! wallpaperEnabled){
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if(shareEnabled){
            // Added in code rather than from the menu resource, and pinned to the toolbar with its
            // own icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share: {
				// createShareIntent returns null when the current page has no asset path, in which
				// case nothing starts.
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if(shareIntent != null){
					startActivity(shareIntent);
				}
				return true;
			}

			case R.id.captions:
				// The current page animates its caption change, while the other live pages switch
				// immediately below.
				captionsShown = !captionsShown;

				int curPosition = pager.getCurrentItem();

				this.updateFragment(curPosition, captionsShown, true);

				// Only pages whose weak reference still resolves are updated; pages created later
				// pick up captionsShown in getItem.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {

					final WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);
					final Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;

					final PhotoViewerFragment photoFrag = (PhotoViewerFragment) fragment;

					if (i != curPosition) {
						if (photoFrag != null) {
							photoFrag.setCaptionsVisible(captionsShown, false);
						}
					}
				}

			return true;
			
			case R.id.set_as_wallpaper: {
				// Goes through the permission check because the non-direct path writes a copy to
				// external storage.
				checkPermissionAndSetWallpaper();
			}
			return true;
			default:
				return super.onOptionsItemSelected(item);
    	}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null) {
            // Persists the toggle under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsShown);
        }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextInfo) {
		super.onCreateContextMenu(menu, view, contextInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if(wallpaperEnabled){
			// Both items use item id 0, so onContextItemSelected tells them apart by group: 1 for
			// wallpaper, 3 for share.
			menu.add(1, 0, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		
		if(shareEnabled){
			menu.add(3, 0, Menu.NONE, R.string.photo_context_menu_share);
		}

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int curPosition = pager.getCurrentItem();

		// Guards against a pager with no current item before acting on a position.
		if (curPosition == -1) return super.onContextItemSelected(item);

		switch (item.getGroupId()) {
			case 1: // Set as wallpaper
				if (wallpaperEnabled) checkPermissionAndSetWallpaper();
				break;
			case 2: // None at the moment
				break;
			case 3: // Share
				if (shareEnabled) {
					Intent shareIntent = createShareIntent(curPosition);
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

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery180895_activity_title);
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
	
	@Override
	protected void onPause(){
		super.onPause();
	}

    @Override
    protected void onStart(){
        super.onStart();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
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
	protected int getDetailOverridesResId() {

		int defResId = super.getDetailOverridesResId();

        // Maps each unpinned detail style to its pinned counterpart; any other style is returned
        // unchanged.
        if (defResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            defResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (defResId == R.style.DetailOverrides_UnpinnedNoImage) {
            defResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return defResId;
    }

    private void setWallpaper(int position){
		if(wallpaperEnabled){
			// Two paths: below Gingerbread and without set-as support, the asset is streamed
			// straight to WallpaperManager; otherwise it is copied to storage and handed to a
			// set-as chooser.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceUtil.isSetAsSupported()){
				String imageFile = getPhotoFile(position);
				
				if(imageFile != ""){
					try {
						// Set before setStream so that the wallpaper-changed broadcast, which
						// arrives afterwards, finds it true and shows the toast.
						wallpaperPending = true;
						Resources res = getResources();
						AssetManager assets = res.getAssets();
						try (InputStream wallpaperStream = assets.open(imageFile)) {
							WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
							myWallpaperManager.setStream(wallpaperStream);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if(wallpaperEnabled){
				String imageFile = getPhotoFile(position);
				
				if(imageFile != ""){
					// Copies the asset into public storage under a name starting with "wallpaper",
					// so that other apps can be given a media-store URI for it.
					Uri imageUri = saveImage(position, wallpaperEnabled);
					
		            String pictureFileName = imageUri.getPath();
		            
		            File pictureFile = new File(pictureFileName);
		            String filePath = pictureFile.getAbsolutePath();
		    		ContentResolver cr = getContentResolver();
		    		// Looks for an existing media-store row whose DATA column equals the copied
		    		// file's path; if one is found its id is appended, for example id 42 gives the
		    		// images URI followed by "/42", otherwise a new row is inserted when the file
		    		// exists.
		    		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
		    		
		    		Uri baseUri = null;
		    		if(cursor != null && cursor.moveToFirst() ){
		    			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		    			baseUri   = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		    		}else if(pictureFile.exists()){
		    			ContentValues values = new ContentValues();
		    			values.put(MediaStore.Images.Media.DATA, filePath);
		    			baseUri   = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    		}
		    		// Closed on both the found and the insert branch.
		    		if(cursor != null){
		    			cursor.close();
		    		}
		    		
		    		if(baseUri != null){
			            Intent showPictureIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			    		showPictureIntent.setDataAndType(baseUri, "image/*");
			            showPictureIntent.putExtra("mimeType", "image/*");
			            // The read and write grants let the chosen app open the content URI.
			            showPictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			    		
			            Intent chooserIntent = Intent.createChooser(showPictureIntent, getString(R.string.set_as_chooser_title)); 
			            // Starts the chooser as a new task.
			            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
			            getActivityTitleForAnalytics();
			            
						try{
							startActivity(chooserIntent);
						}catch(ActivityNotFoundException ex){
							// Reached when no app handles ACTION_ATTACH_DATA: a device-specific
							// fallback is shown when available, otherwise the asset is streamed
							// straight to WallpaperManager as in the first branch.
							if(DeviceUtil.hasSetAsFallback()){
								DeviceUtil.showSetAsFallback(this);
							} else {
								try{
									if(imageFile != ""){
										wallpaperPending = true;
										Resources res = getResources();
										AssetManager assets = res.getAssets();
										try (InputStream wallpaperStream = assets.open(imageFile)) {
											WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
											myWallpaperManager.setStream(wallpaperStream);
										}
										getActivityTitleForAnalytics();
									}
								} catch(IOException e) {
									wallpaperPending = false;
									Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
									toast.show();
								} catch(NullPointerException ne){
									// Just ignore it
								}
							}
						}
		    		}
				}
			}
		}
	}

	/**
	 * Builds an ACTION_SEND for a JPEG whose stream is a content URI made of the provider
	 * authority plus the asset path, wrapped in a chooser; it returns null when sharing is off or
	 * the position has no asset path.
	 */
	private Intent createShareIntent(int currentPageIdx) {
		Intent shareIntent = null;
		
		if(shareEnabled){
			
			shareIntent = null;
			if(shareEnabled){
		        shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("image/jpeg");
		        
		        String imagePath = getPhotoFile(currentPageIdx);
		        if(imagePath != ""){
		        	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + imagePath));
		        }else{
		        	shareIntent = null;
		        }
			}
			
			
			
	        if(shareIntent != null){
	        	String shareUsingString = getString(R.string.share_using);
	        	shareIntent = Intent.createChooser(shareIntent, shareUsingString);
	        }
		}
		
        
        return shareIntent;
	}

	/**
	 * Returns the full asset path under the gallery folder, or "" when the position is out of
	 * range or its array entry is empty; callers test for that "".
	 */
	private String getPhotoFile(int position) {
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery180895_photo_files);
		String photoFilePath = "";
		if(position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])){
			String itemFile = photoFiles[position];
			photoFilePath = "Gallery180895/gallery_877330_772101_180895/" + itemFile;
		}
		
		return photoFilePath;
	}
	
	private Uri saveImage(int position, boolean isWallpaper) {
        
		String sourceImageName = getPhotoFile(position);
		
		if(sourceImageName == "") return null;

        // The asset path is parsed only to take its last segment as the source file name.
        Uri existingUri = Uri.parse(sourceImageName);

        if(existingUri == null) return null;
        
    	String existingName = existingUri.getLastPathSegment();
    	// The extension keeps its dot, e.g. "beach.png" gives ".png"; no dot gives "".
    	String existingExtension = existingName.contains(".") ? existingName.substring(existingName.lastIndexOf(".")) : "";
		
		String fileName = "image";
		
		String extension = ".jpg";
		
		// In wallpaper mode the name is "wallpaper" plus the source extension, so "beach.png"
		// gives "wallpaper.png" and a source name without a dot gives plain "wallpaper"; ".jpg" is
		// used only when the source name is empty.
		if(isWallpaper){
			fileName  = "wallpaper";
			
			if(existingName != null && !"".equals(existingName)){
				fileName = "wallpaper";
				
				extension = existingExtension;
			}
		}else{
			if(existingName != null && !"".equals(existingName)){
				fileName = existingName;
				extension = existingExtension;
			}
		}

        String storageDir = null;

        // From Froyo on the platform resolves the public Pictures directory; older releases build
        // the same path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            storageDir = baseDir.getAbsolutePath() + File.separator + "Antibiotic Flashcards";
        } else {
            File baseDir = Environment.getExternalStorageDirectory();
            storageDir = baseDir + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards";
        }

        File storageDirFile = new File(storageDir);

        if (!storageDirFile.exists()) {
            // Creates the folder, including missing parents, on first use.
            storageDirFile.mkdirs();
        }

        // Picks a name that does not collide with files already in the folder.
        String newUriString = uniqueFileUri(storageDirFile.getAbsolutePath(), fileName, extension);
        
        Uri newUri = null;
        
        File destFile = null;
        if (newUriString != null) {
            newUri = Uri.parse(newUriString);
            if(newUri != null) {
                destFile = new File(newUri.getPath());
            }
        }
        
        if(destFile != null){
			try {
	        	AssetFileDescriptor assetFd = getResources().getAssets().openFd(sourceImageName);
				copyAsset(assetFd, destFile);
				// Asks the media scanner to index the new file so gallery apps can see it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
			} catch (IOException e) {
				e.printStackTrace();
				// Removes a partly written copy before reporting the failure.
				destFile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
        }
        
        return newUri;
}
		   
    /**
     * Tries the plain name first, then appends 1, 2 and so on before the extension; with
     * wallpaper.jpg and wallpaper1.jpg present it returns the URI for wallpaper2.jpg.
     */
    private static String uniqueFileUri(String dirPath, String filename, String extension) {
        String name = filename + extension;
        File file = new File(dirPath, name);

        int fileExtraCounter = 0;
        while (file.exists()) {
            ++fileExtraCounter;
            name = filename + fileExtraCounter + extension;
            file = new File(dirPath, name);
        }

        return "file://" + dirPath + File.separator + name;
    }
		    
		

	/**
	 * The request code is stored so onRequestPermissionsResult can match it; if the permission is
	 * already granted, the wallpaper is set at once, otherwise a rationale dialog or a direct
	 * request comes first.
	 */
	private void checkPermissionAndSetWallpaper() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which){
							// Only the positive button requests the permission; cancel simply
							// dismisses the dialog.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery180895_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener);
				android.support.v7.app.AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 2:
				// One permission is requested, so only the first result is checked; on denial
				// nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Positions outside the adapter's range are ignored; in range, instantiateItem returns the
	 * tracked fragment and, as a side effect, records it in the adapter's weak map.
	 */
	private void updateFragment(int curPosition, boolean captionsVisible, boolean animate){

		if(curPosition < 0 || curPosition >= pagerAdapter.getCount()){
			return;
		}
		
		//This is required so we can access a version of the fragment that the view pager is tracking (as opposed to creating a new fragment)
		PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, curPosition);

		if (frag != null)
			frag.setCaptionsVisible(captionsVisible, animate);
	}	
	    
    /**
     * Copies the given asset to the destination file.
     */
    
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
  // Copies in 8 KB chunks until read returns -1; a failure is logged and rethrown, and both
  // streams are closed in the finally block, where a failing close is rethrown too and replaces
  // any earlier exception.
  InputStream in = null;
  OutputStream out = null;
  try {
   byte[] buffer = new byte[8192];
   in = new BufferedInputStream(assetFileDescriptor.createInputStream());
   out = new BufferedOutputStream(new FileOutputStream(destFile));

   int read;
   while ((read = in.read(buffer)) != -1) {
    out.write(buffer, 0, read);
   }
  } catch (IOException e) {
   e.printStackTrace();
   throw e;
  } finally {
   // Ensure that the streams are closed even if there's an exception.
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
}
