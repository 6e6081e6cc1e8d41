/*
 * Shows photos that are bundled as app assets in a swipeable pager, one page per entry of a photo
 * file array, with menu actions to toggle captions, share the current photo and set it as
 * wallpaper. The pager adapter builds each page from parallel file, title and caption arrays. It
 * keeps weak references to live pages so a caption toggle can reach every page still in memory.
 * The caption state is saved and restored across recreation, and pushed to pages as they scroll
 * into view. Setting a wallpaper first checks write storage permission, then copies the asset to
 * public pictures storage, finds or inserts a media store row and offers a "set as" chooser, with
 * a fallback that streams the asset straight to the wallpaper manager; a receiver registered in
 * onCreate and unregistered in onDestroy reports success for that direct path.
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

public class Gallery180894_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Built in onCreate; its weak fragment map is what lets the caption toggle update pages other
     * than the current one.
     */
    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager pager;

    int selectedIndex = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra instead of page 0.
     */
    private boolean useIntentIndex = true;

    /**
     * Computed once when the activity object is built; when false, the wallpaper menu and context
     * items are left out and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

    private boolean shareEnabled = true;

    /**
     * Decides whether the captions menu item stays in the menu, and gives the starting caption
     * state when there is no saved state.
     */
    private boolean captionsEnabled = true;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Set only by setLegacyWallpaper just before it writes the stream; cleared on an IOException
     * there or by the receiver after it shows its success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Current caption visibility: flipped by the captions menu item, saved under "CaptionState",
     * and passed to each newly created page and to pages refreshed while scrolling.
     */
    private boolean captionState = captionsEnabled;

    /**
     * Null until onCreate; the same cache is handed to every page fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    /**
     * Set to 2 before each request, and onRequestPermissionsResult matches that value in its case
     * 2.
     */
    private int permissionRequestCode;

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery180894_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts, so this screen always uses
     * a pinned variant; for example, UnpinnedNoImage becomes PinnedNoImage, while any other style
     * passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int overrides = super.getDetailOverridesResId();

        if (overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            overrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overrides == R.style.DetailOverrides_UnpinnedNoImage)
        {
            overrides = R.style.DetailOverrides_PinnedNoImage;
        }

        return overrides;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id set in onCreateContextMenu: 1 is wallpaper and 3 is share; group
     * 2 is consumed without doing anything, and other groups go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = this.pager.getCurrentItem();
        if (index == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case 1:
                if (this.wallpaperEnabled)
                {
                    checkStoragePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (this.shareEnabled)
                {
                    Intent intent = createShareIntent(index);
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Order matters here: the receiver is registered before the pager exists, and the adapter is
     * attached before setCurrentItem so the requested page can be shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery180894_activity_title);
        if (savedInstanceState != null)
        {
            // Defaults to true when the key is missing; onRestoreInstanceState reads the same key
            // later.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionState = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        int margin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex)
        {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null)
            {
                position = extras.getInt("index_position", -1);
            }
            // A missing extra and an explicit -1 both leave the pager on its first page.
            if (position != -1)
            {
                pager.setCurrentItem(position, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * Items are told apart only by group id (1 wallpaper, 3 share); every item id is 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo data)
    {
        super.onCreateContextMenu(menu, view, data);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (this.wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }


    /**
     * The XML menu is inflated first, then disabled items are removed; the share item is added in
     * code as an always-shown action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (share != null)
            {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper:
                // Goes through the permission check, which sets the wallpaper right away if
                // permission is already granted.
                checkStoragePermission();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.captions:
                // The current page is refreshed through instantiateItem with a view refresh so the
                // change shows at once; the loop below updates the other live pages without a view
                // refresh.
                captionState = !captionState;
                int current = pager.getCurrentItem();
                refreshFragment(current, captionState, true);

                // Force child fragments to update to new state.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment activeFragment = null;
                    // A position may have no entry or a cleared reference, in which case the
                    // fragment is null and skipped; the current page is skipped because it was
                    // handled above.
                    WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
                    if (ref != null)
                    {
                        activeFragment = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) activeFragment;
                    if (i != current && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // A denial, or an empty result when the request was cancelled, does nothing; only
                // a grant of the first permission leads on to setting the wallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        // Uses the same key and default as onCreate, so the restored state matches the state that
        // was saved.
        if (state != null)
        {
            captionState = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            outState.putBoolean("CaptionState", captionState);
        }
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

    /**
     * Refreshes the photo fragment at the specified index.
     *
     * @param position        Position of the fragment to update.
     * @param showDescription Indicates whether the newly set fragment should
     *                        be set to show the description.
     * @param refreshView     Indicates whether the fragment should refresh its view.
     */
    private void refreshFragment(int position, boolean showDescription, boolean refreshView)
    {
        // onPageScrolled passes position + 1, which equals the count on the last page; this guard
        // ignores it.
        if (position < 0 || position >= pagerAdapter.getCount())
        {
            return;
        }

        // instantiateItem returns the fragment already held for this position or creates one, and
        // records it in the adapter's weak map.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
        if (fragment != null)
        {
            fragment.setCaptionsVisible(showDescription, refreshView);
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    private void checkStoragePermission()
    {
        // Set before any branch, because the request may be made later from the dialog's OK
        // button.
        permissionRequestCode = 2;

        int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Three outcomes: already granted sets the wallpaper now; if a rationale should be shown,
        // a dialog asks first; otherwise the system request is made directly, and the answer
        // arrives in onRequestPermissionsResult.
        if (hasPermission != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // Any other button closes the dialog without requesting the
                            // permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery180894_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request));
                builder.setPositiveButton(android.R.string.ok, listener);
                builder.setNegativeButton(android.R.string.cancel, listener);
                builder.create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }
        else
        {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void setAsWallpaper(int position)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        // Pre-Gingerbread devices without "set as" support skip the export and the chooser and use
        // the direct stream path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !DeviceUtil.isSetAsSupported())
        {
            setLegacyWallpaper(position);
            return;
        }

            // An empty path means the index is out of range or its file entry is blank; in that
            // case nothing happens.
            String path = getPhotoPath(position);
            if (path != "")
            {
                // Copies the asset to public storage and returns a file URI for the copy.
                Uri uri = exportImage(position, wallpaperEnabled);
                File file = new File(uri.getPath());

                String filePath = file.getAbsolutePath();
                // Looks for an existing media store row whose DATA column equals the copied file's
                // absolute path, so repeated exports of the same file reuse one row.
                Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ filePath }, null);
                Uri imageUri = null;
                if (cursor != null && cursor.moveToFirst())
                {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (file.exists())
                {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    imageUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null)
                {
                    cursor.close();
                }

                if (imageUri != null)
                {
                    // ATTACH_DATA with an image type lets the user pick an app that accepts the
                    // image, such as a wallpaper setter; the grant flags let that app open the
                    // content URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    // If no activity can handle the chooser, a device-specific fallback is used
                    // when available, otherwise the direct stream path; a NullPointerException
                    // from that path is ignored.
                    try
                    {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        if (DeviceUtil.hasSetAsFallback())
                        {
                            DeviceUtil.showSetAsFallback(this);
                            return;
                        }

                        try
                        {
                            setLegacyWallpaper(position);
                        }
                        catch (NullPointerException npe)
                        {
                        }
                    }
                }
            }
    }

    /**
     * Writes the asset bytes straight to the wallpaper manager; the try-with-resources block
     * closes the asset stream even when setStream throws.
     */
    private void setLegacyWallpaper(int position)
    {
        try
        {
            String path = getPhotoPath(position);
            if (path != "")
            {
                // Raised before writing so that the wallpaper-changed broadcast that follows shows
                // the success toast.
                wallpaperPending = true;
                try (InputStream ins = getResources().getAssets().open(path))
                {
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(ins);
                }
                getActivityTitleForAnalytics();
            }
        }
        catch (IOException e)
        {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    private Uri exportImage(int index, boolean forWallpaper)
    {
        Uri imageFileUri = null;

        String assetPath = getPhotoPath(index);
        if (assetPath != "")
        {
            Uri imageUri = Uri.parse(assetPath);
            if (imageUri != null)
            {
                // The last segment of the asset path is the bare file name, for example
                // "flower.png".
                String filename = imageUri.getLastPathSegment();
                // The extension keeps its dot, so "flower.png" gives ".png"; no dot gives "".
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";

                // For wallpaper, the stored name becomes "wallpaper" plus the original extension,
                // so "flower.png" is saved as "wallpaper.png"; an empty name gives
                // "wallpaper.jpg".
                if (forWallpaper)
                {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                    else
                    {

                        ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
                        filename = "wallpaper";
                    }
                }
                else if (filename == null || "".equals(filename))
                {
                    filename = "image";
                    ext = ".jpg";
                }

                File dir = null;
                // FROYO and later use the public Pictures directory; older builds assemble the
                // same Pictures path under the external storage root by hand, with the same
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
                }
                else
                {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Antibiotic Flashcards");
                }
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                String path = dir.getAbsolutePath();
                String uri = "";
                if (path != null)
                {
                    // Picks a name that does not collide with an earlier export in this folder.
                    uri = uniqueFileUri(path, filename, ext);
                }

                File imageFile = null;
                if (path != null)
                {
                    imageFileUri = Uri.parse(uri);
                    if (imageFileUri != null)
                    {
                        imageFile = new File(imageFileUri.getPath());
                    }
                }

                // A failed copy is deleted and reported, and the URI is still returned.
                // setAsWallpaper inserts a media row only when the file exists.
                if (imageFile != null)
                {
                    try
                    {
                        AssetFileDescriptor afd;
                        AssetManager am = getResources().getAssets();
                        afd = am.openFd(assetPath);

                        copyAsset(afd, imageFile);

                        // Asks the media scanner to index the new file, so it shows up in gallery
                        // apps.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return imageFileUri;
    }

    private static String uniqueFileUri(String basePath, String prefix, String ext)
    {
        String fileName = prefix + ext;
        File file = new File(basePath, fileName);
        int index = 0;

        while (file.exists())
        {
            index++;
            fileName = prefix + index + ext;
            file = new File(basePath, fileName);
        }

        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Streams the asset through an 8 KB buffer until read returns -1; an IOException is logged and
     * rethrown so exportImage can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outputFile) throws java.io.IOException
    {
        InputStream is = null;
        OutputStream os = null;

        try
        {
            byte[] buffer = new byte[8192];

            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outputFile));

            int count = -1;
            while ((count = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, count);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        finally
        {
            // The finally block closes both streams, and the close calls flush any bytes still
            // buffered in the output stream.
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Returns null when sharing is disabled or the index has no photo; otherwise the result is a
     * chooser that wraps a SEND intent.
     */
    private Intent createShareIntent(int index)
    {
        Intent intent = null;

        if (shareEnabled)
        {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            String path = getPhotoPath(index);
            if (path != "")
            {
                // The asset path is appended to a content URI for the app's file asset provider,
                // so the receiving app reads the image through that provider and no copy is
                // written to storage.
                Uri uri = Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + path);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            else
            {
                intent = null;
            }
        }

        if (intent != null)
        {
            return Intent.createChooser(intent, getString(R.string.share_using));
        }

        return null;
    }

    /**
     * Returns "" for any index outside the array, including -1, or for an empty entry; for
     * example, an entry "a.jpg" gives "Gallery180894/gallery_877330_772101_180894/a.jpg".
     */
    private String getPhotoPath(int index)
    {
        String path = "";

        String[] files = getResources().getStringArray(R.array.Gallery180894_photo_files);
        if (index >= 0 && index < files.length && !"".equals(files[index]))
        {
            path = "Gallery180894/gallery_877330_772101_180894/" + files[index];
        }

        return path;
    }

    @Override
    public final void onPageScrollStateChanged(int i)
    {
    }

    /**
     * While dragging, both the page being left and the next one are visible, so both are brought
     * to the current caption state, without a view refresh.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels)
    {
        refreshFragment(position, captionState, false);

        refreshFragment(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Clears the pager's activeView before updating the caption state of the page at
        // position.
        pager.activeView = null;

        refreshFragment(position, captionState, false);
    }

    /**
     * Toasts only while a direct stream write is pending, so wallpaper changes from other sources,
     * or made through the chooser path, show nothing.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Keeps pages as fragments that can be saved and destroyed, and tracks the ones currently
     * instantiated so the activity can reach them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position; an entry is replaced on each instantiateItem and cleared, but
         * not removed, on destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // Clearing the reference makes a destroyed page read as null, so the caption loop
            // skips it.
            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if (fragmentRef != null)
            {
                fragmentRef.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // Re-reads the file array on each call, so the page count always equals its length.
            return getResources().getStringArray(R.array.Gallery180894_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Resources resources = getResources();
            if (resources == null)
            {
                return null;
            }

            // The three arrays are used in parallel by position, so the title and caption arrays
            // must have at least as many entries as the file array.
            String[] files = resources.getStringArray(R.array.Gallery180894_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery180894_photo_titles);
            String[] descriptions = resources.getStringArray(R.array.Gallery180894_photo_captions);

            if (files == null || titles == null || descriptions == null)
            {
                return null;
            }

            // The current caption state is passed in at creation, so pages created after a toggle
            // already match it.
            return PhotoViewerFragment.newInstance("Gallery180894/gallery_877330_772101_180894/" + files[position], titles[position], descriptions[position], captionState, imageCache);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // super returns the fragment that already exists for this position or a newly created
            // one; any older reference is cleared before the new one is stored.
            Object object = super.instantiateItem(container, position);
            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                WeakReference<Fragment> fragmentRef = fragments.get(position);
                if (fragmentRef != null)
                {
                    fragmentRef.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }
}
