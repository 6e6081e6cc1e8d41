/*
 * Shows the bundled photo assets one per page in a swipeable pager, and lets the user toggle
 * captions, share the current photo or set it as wallpaper. File names, titles and captions come
 * from three parallel string arrays, and the adapter builds one viewer fragment per index while
 * keeping weak references so caption changes can reach pages already created. Caption visibility
 * lives in one activity field that is restored from saved state and pushed to fragments on scroll,
 * selection and menu toggles. Setting a wallpaper first checks the storage write permission, then
 * either streams the asset to WallpaperManager or copies it to Pictures, registers it with
 * MediaStore and opens an attach-data chooser.
 */
package com.mivorio.dev772101.app877330;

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

public class Gallery180896_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int pendingIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    /**
     * Static, so every instance of this activity shares one helper; in the shown code it is used
     * only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();
    /**
     * When true, onCreate jumps the pager to the page given by the "index_position" extra.
     */
    private boolean scrollToExtraIndex = true;
    /**
     * Fixed when the activity is constructed; it decides whether the wallpaper entries appear in
     * the context and options menus, and setAsWallpaper returns at once when it is false.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager write, so the receiver shows its toast
     * only for a change started here; it is reset on failure and after the toast.
     */
    private boolean wallpaperPending = false;
    /**
     * This initial value is replaced in onCreate, either from the saved "CaptionState" or again
     * from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Filled in onCreate before the adapter exists, and handed to every fragment that getItem
     * builds.
     */
    private ImageCache imageCache = null;
    /**
     * Set to 2 before any request is made, and onRequestPermissionsResult matches the literal 2,
     * so the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED. It clears the pending flag after the
     * toast, so a later wallpaper change from another app shows no message.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Required by the listener interface; scroll state changes need no handling here.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {
	}

	/**
	 * While dragging, the page at i and the page to its right are both partly visible, so both get
	 * the current caption state. For the last page, i+1 equals the count and refreshFragment
	 * ignores it.
	 */
	@Override
	public final void onPageScrolled(int i, float offset, int positionOffsetPixels) {
		refreshFragment(i, captionsVisible, false);
		refreshFragment(i+1, captionsVisible, false);
	}

	/**
	 * The pager's activeView is cleared before the newly selected page gets the current caption
	 * state.
	 */
	@Override
	public final void onPageSelected(int i) {
        this.viewPager.activeView = null;
		refreshFragment(i, captionsVisible, false);
	}
	
    /**
     * fragmentCache maps each position to a weak reference to the last fragment instantiated
     * there. Because the references are weak, the cache does not keep fragments alive after the
     * pager lets them go; the caption toggle in onOptionsItemSelected reads it.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
         Map<Integer,WeakReference<Fragment>> fragmentCache = new HashMap<>();
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Takes the entry at the same index from all three arrays, so the arrays must be the same
         * length, while the count comes only from the file array. For example, position 3 gives
         * the asset folder prefix plus photos[3], with titles[3] and captions[3]. Returns null
         * when resources are unavailable.
         */
        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] photos = res.getStringArray(R.array.Gallery180896_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery180896_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery180896_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery180896/gallery_877330_772101_180896/" + photos[position],
                            titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return null;
        }
        
        @Override
        public int getCount() {
            // Reads the array on each call, so the page count always matches the photo file
            // resource.
            return getResources().getStringArray(R.array.Gallery180896_photo_files).length;
        }
        
        /**
         * The super call returns the fragment the FragmentManager already holds for this position
         * or builds a new one through getItem. The cast assumes every page is a
         * PhotoViewerFragment, and any older reference for the position is cleared before the new
         * one is stored.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference <Fragment> f = fragmentCache.get(position);
                if (f != null)
                    f.clear();
                fragmentCache.put(position, new WeakReference <Fragment>(fragment));
           }
           return obj;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry is kept; its cleared reference makes get() return null, which the
            // caption loop in onOptionsItemSelected skips.
            super.destroyItem(container, position, object);
            WeakReference <Fragment> f = fragmentCache.get(position);
            if (f != null)
                f.clear();
        }
    }

    // Copies the photo asset into the public Pictures folder and returns its file URI.
    private Uri saveImageToPictures(int currentPosition, boolean isWallpaper) {
        // An empty path means the position is out of range or its entry is blank, and nothing is
        // saved.
        String photoFile = getPhotoPath(currentPosition);
        if (photoFile == "") {
            return null;
        }
        Uri uriFile = Uri.parse(photoFile);
        if (uriFile == null) {
            return null;
        }
        // The last segment of the asset path, for example "beach.png" from the gallery folder
        // path.
        String name = uriFile.getLastPathSegment();
        // The extension includes the dot, e.g. "beach.png" gives ".png"; no dot gives "".
        String extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
        // For a wallpaper only the base name changes: "beach.png" becomes "wallpaper" + ".png".
        // With no usable name, both cases fall back to a ".jpg" extension.
        if (isWallpaper) {
            if (name != null && ! "".equals(name)) {
                extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
                name = "wallpaper";
            }
            else {
                name = "wallpaper";
                extension = ".jpg";
            }
        }
        else {
            if (name == null || "".equals(name)) {
                name = "image";
                extension = ".jpg";
            }
        }
        File appDir;
        // From API 8 the public Pictures directory is used; older builds build the same Pictures
        // subfolder path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            appDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                                  android.os.Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
        }
        else {
            appDir = new File(android.os. Environment.getExternalStorageDirectory() + File.separator +
                              "Pictures" + File.separator + "Antibiotic Flashcards");
        }
        // Creates the folder, and any missing parent folders, on the first save.
        if (! appDir.exists())
            appDir.mkdirs();
        String dirPath = appDir.getAbsolutePath();
        String content = dirPath;
        if (dirPath != null) {
            content = uniqueFileUri(dirPath, name, extension);
        }
        Uri uri = null;
        File file = null;
        if (content != null) {
            uri = Uri.parse(content);
            if (uri != null)
                file = new File(uri.getPath());
        }
        if (file != null) {
            try {
                AssetManager am = getResources().getAssets();
                // openFd works on a file descriptor for the asset; an asset that cannot be opened
                // this way throws an IOException, which lands in the catch below.
                AssetFileDescriptor afd = am.openFd(photoFile);
                copyAssetToFile(afd, file);
                // The media scanner broadcast lets MediaStore and gallery apps pick up the new
                // file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);
                return uri;
            } catch (IOException e) {
                e.printStackTrace();
                // The URI is returned even when the copy fails. The partial copy is deleted, so
                // the caller's f.exists() check keeps it out of MediaStore.
                file.delete();
                Toast.makeText(Gallery180896_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return uri;
            }
        }
        return uri;
    }

    // Appends a counter to the file name until it no longer collides with an existing file.
    private static String uniqueFileUri(String dirPath, String fileName, String extension) {
        String newFileName = fileName + extension;
        File file = new File(dirPath, newFileName);
        // Example: if wallpaper.png and wallpaper1.png already exist, counter goes to 1 (taken)
        // and then 2, giving wallpaper2.png. A free first name is used with no counter.
        int counter = 0;
        while (file.exists()) {
            counter++;
            newFileName = fileName + counter + extension;
            file = new File(dirPath, newFileName);
        }
        return "file://" + dirPath + File.separator + newFileName;
    }

    /**
     * If the permission is already granted, the current page is used at once. Otherwise, when the
     * system says a rationale should be shown, an OK/Cancel dialog comes before the request, and
     * Cancel does nothing. The request result arrives in onRequestPermissionsResult under code 2.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(viewPager.getCurrentItem());
        }
        else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Gallery180896_Content.this,
                                                                      new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
            }
            else
                ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                  permissionRequestCode);
        }
    }

    /**
     * Positions outside 0..count-1 are ignored. instantiateItem is used as a lookup: it returns
     * the fragment already held for the position, or builds one, and forceRefresh is passed
     * through to the fragment.
     */
    private void refreshFragment(int position, boolean showCaption, boolean forceRefresh) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null)
                fragment.setCaptionsVisible(showCaption, forceRefresh);
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, input
     * first, and errors are logged and rethrown so saveImageToPictures can delete the partial
     * file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());

            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        catch(IOException e){
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch(IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is off or the position has no photo. Otherwise it builds an
     * ACTION_SEND with type image/jpeg whose EXTRA_STREAM is the provider authority followed by
     * the asset path, for example ".../FileAssetProvider/Gallery180896/.../beach.png", wrapped in
     * a chooser.
     */
    private Intent createShareIntent(int currentPosition) {
        Intent i = null;
        if (shareEnabled) {
            i = new Intent(Intent. ACTION_SEND);
            i.setType("image/jpeg");
            String photo = getPhotoPath(currentPosition);
            if (photo != "") {
                i.putExtra(android.content.Intent.EXTRA_STREAM,
                           Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + photo));
            }
            else {
                i = null;
            }
        }
        if (i != null) {
            return Intent.createChooser(i, getString(R.string.share_using));
        }
        else
            return null;
    }

    /**
     * Returns "" for a position outside the file array or an empty entry. Otherwise it adds the
     * same asset folder prefix getItem uses; the two must stay in step.
     */
    private String getPhotoPath(int currentPosition) {
        String[] photos = getResources().getStringArray(R.array.Gallery180896_photo_files);
        String photo;
        if (currentPosition >= 0 && currentPosition < photos.length) {
            photo = photos[currentPosition];
            if (!"".equals(photo)) {
                photo = "Gallery180896/gallery_877330_772101_180896/" + photo;
            }
            else
                photo = ""; // the literal, which callers compare against
        }
        else
            photo = "";
        return photo;
    }

    /**
     * Takes one of two paths. The direct path streams the asset to WallpaperManager. The other
     * path saves a copy, finds or creates its MediaStore row and offers an ACTION_ATTACH_DATA
     * chooser, with a direct-write fallback.
     */
    private void setAsWallpaper(int currentPosition) {
        if (! wallpaperEnabled)
            return;
        // The direct path is used only below Gingerbread, and only when DeviceUtil reports no
        // support for the set-as flow.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !DeviceUtil.isSetAsSupported()) {
            String photo = getPhotoPath(currentPosition);
            if (photo != "") {
                try {
                    // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast triggers
                    // the success toast; try-with-resources closes the asset stream.
                    wallpaperPending = true;
                    AssetManager am = getResources().getAssets();
                    try (InputStream assetFile = am.open(photo)) {
                        WallpaperManager manager = WallpaperManager.getInstance(Gallery180896_Content.this);
                        manager.setStream(assetFile);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery180896_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            if (wallpaperEnabled) {
                String photoFile = getPhotoPath(currentPosition);
                if (photoFile == "") {
                    return;
                }
                // wallpaperEnabled is true here, so the copy is named "wallpaper" plus the asset's
                // extension, with a counter added if that name is taken.
                Uri uri = saveImageToPictures(currentPosition, wallpaperEnabled);
                File f = new File(uri.getPath());
                String fullFilePath = f.getAbsolutePath();
                String mime = "image/*";
                // Looks up the MediaStore row whose DATA column equals the copy's absolute path; a
                // match with _ID 57 gives EXTERNAL_CONTENT_URI with "/57" appended.
                String[] projection = new String[]{ MediaStore.Images.ImageColumns._ID };
                String selection = MediaStore.MediaColumns.DATA + "=? ";
                String[] selectionArgs = new String[]{fullFilePath} ;
                Cursor fileCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                               projection, selection, selectionArgs, null);
                if (fileCursor != null && fileCursor.moveToFirst()) {
                    int columnIndex = fileCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int id = fileCursor.getInt(columnIndex);
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else {
                    // With no row yet, for example when the scanner has not run, a row is inserted
                    // directly. If the copy failed and was deleted, uri becomes null and no
                    // chooser is shown.
                    if (f.exists()) {
                        ContentValues value = new ContentValues();
                        value.put(MediaStore.Images.Media.DATA, fullFilePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                          value);
                    }
                    else {
                        uri = null;
                    }
                }
                if (fileCursor != null)
                    fileCursor.close();
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, mime);
                    intent.putExtra("mimeType", mime);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException anfe) {
                        // When DeviceUtil offers its own fallback, it replaces the direct
                        // wallpaper write.
                        if (DeviceUtil.hasSetAsFallback()) {
                            DeviceUtil.showSetAsFallback(this);
                            return;
                        }
                        // No app handles "set as": fall back to setting the wallpaper directly.
                        try {
                            if (photoFile != "") {
                                try {
                                    wallpaperPending = true;
                                    AssetManager am = getResources().getAssets();
                                    try (InputStream assetFile = am.open(photoFile)) {
                                        WallpaperManager manager = WallpaperManager.getInstance(Gallery180896_Content.this);
                                        manager.setStream(assetFile);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery180896_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (java.lang.NullPointerException e){
                        }
                    }
                }

            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns the parent class names from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery180896_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // The two unpinned detail styles are swapped for their pinned counterparts; any other
        // style passes through unchanged.
        int themeId = super.getDetailOverridesResId();
        if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (themeId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeId = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeId;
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
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return navigationHelper.isParentReachable(this, "material");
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
        // The menu group ids match onCreateContextMenu: group 1 is wallpaper and group 3 is share.
        // Group 2 is consumed with no action, and onCreateContextMenu adds no item with that id.
        int position = viewPager.getCurrentItem();
        if (position == -1)
            return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
        case 1:
            if (wallpaperEnabled) {
                checkPermissionThenSetWallpaper();
            }
            return true;
        case 2:
            return true;
        case 3:
            if (! shareEnabled)
                return true;
            Intent i = createShareIntent(position);
            if (i != null) {
                startActivity(i);
            }
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: caption state and imageCache are set before the adapter is attached,
        // because getItem reads both when the pager builds its first pages.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery180896_activity_title);
        if (savedInstanceState != null) {
            // Uses true when the bundle lacks the key, the same default as onRestoreInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsEnabled;
        }
        imageCache = ImageCache.getInstance(Gallery180896_Content.this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp gap converted to pixels for the display density; at density 2.0 that is 32 px.
        float pixelMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
        viewPager.setPageMargin((int)pixelMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // -1 marks a missing extra; when an index is given, smoothScroll false jumps straight to
        // that page without animation.
        if (scrollToExtraIndex) {
            Bundle bundle = getIntent().getExtras();
            int index = -1;
            if (bundle != null)
                index = bundle.getInt("index_position", -1);
            if (index != -1)
                viewPager.setCurrentItem(index, false);
        }
        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added only for features that are switched on, and their group ids drive
        // onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed by the feature flags, while the share item is added in code
        // and shown as a toolbar action when there is room.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (! captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (! wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                                     R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(Gallery180896_Content.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.captions:
            // The current page gets a forced refresh. Other pages found in the weak cache are
            // updated without forcing, and pages created later read captionsVisible in getItem.
            captionsVisible = ! captionsVisible;
            int currentIndex = viewPager.getCurrentItem();
            refreshFragment(currentIndex, captionsVisible, true);
            for (int i=0; i<pagerAdapter.getCount(); i++) {
                Fragment cached = null;
                // Missing entries and cleared or collected references give null and are skipped by
                // the null check below.
                WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                if (reference != null) {
                    cached = reference.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                if (i != currentIndex && fragment != null) {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;

        case R.id.share:
            Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        // Unlike the context menu, this entry is not checked against wallpaperEnabled here,
        // because onCreateOptionsMenu removes it when wallpaper is off, and setAsWallpaper checks
        // the flag again.
        case R.id.set_as_wallpaper:
            checkPermissionThenSetWallpaper();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches permissionRequestCode. An empty grantResults array, which comes from an
            // interrupted request, counts as a denial, and the page used is the one current when
            // the result arrives.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super, with the same key and default that onCreate uses.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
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
        // The layout must contain R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
        // LinearLayout, because onCreate and onDelayedAdLoad cast them to those types.
        setContentView(R.layout.photo_main);
    }
}
