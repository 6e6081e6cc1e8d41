/*
 * Shows a grid of photo thumbnails loaded from the app's assets. A tap opens a detail screen, and
 * a long press opens a context menu for setting the photo as wallpaper or sharing it. The context
 * menu built by PhotoViewHolder uses the adapter position as the menu item id and the group id to
 * pick the action, and onContextItemSelected reads both back. For wallpaper, the position is kept
 * in selectedItemId, across recreation and the storage permission request, until applyWallpaper
 * runs. applyWallpaper either copies the asset to public storage and opens a "Set as" chooser on
 * its MediaStore URI, or writes the asset straight to WallpaperManager. For a direct write,
 * wallpaperPending is raised so that the receiver registered in onCreate, and unregistered in
 * onDestroy, can confirm success.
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

/**
 * Implements ItemClickListener so each PhotoViewHolder can report a tap back here through
 * onItemClick with its adapter position.
 */
public class Gallery180897 extends MivorioActivity implements ItemClickListener {

    /**
     * -1 means the slot has not been resolved yet; onCreate resolves it only while it still holds
     * -1.
     */
    int adSlot = -1;
    private int lastPosition = -1;
    /**
     * Raised just before a direct WallpaperManager write, and lowered on IOException or when
     * WallpaperReceiver sees the change. The chooser route never raises it, so no success toast
     * follows that route.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are computed together in onCreate from the display size; columnCount is never 0
     * after that, and thumbnailSize is the width of one column.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout with spacing; 0 and any other value give a single-column linear
     * list.
     */
    private int layoutType = 1;

    /**
     * Static so the static nested PhotoViewHolder can read them when deciding which context menu
     * entries to offer; wallpaperEnabled is fixed once, when the class loads.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

    private static ActivityHelper helper = new ActivityHelper();

    protected RecyclerView.LayoutManager layoutManager;

    protected RecyclerView recyclerView;
    GalleryAdapter adapter;

    private Uri prepareImageUri(int id, boolean wallpaper) {

        String fileName = getPhotoPath(id);

        if (fileName == "")
        {
            return null;
        }

        Uri imageUri = Uri.parse(fileName);

        if (imageUri != null) {
            String name = imageUri.getLastPathSegment();
            // The extension keeps its leading dot, e.g. "cat.png" gives ".png"; a name with no dot
            // gives "".
            String extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
            String filePrefix = name;

            // With wallpaper true the saved name becomes "wallpaper" plus the asset's extension,
            // e.g. "cat.png" gives "wallpaper.png"; an empty name gives "wallpaper.jpg".
            if (wallpaper) {
                if (name == null || "".equals(name)) {
                    filePrefix = "wallpaper";
                    extension = ".jpg";
                } else {
                    filePrefix = "wallpaper";
                    extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
                }
            } else {
                if (name == null || "".equals(name)) {
                    filePrefix = "image";
                    extension = ".jpg";
                }
            }

            File outputDir;
            // Environment.getExternalStoragePublicDirectory only exists from API 8, so older
            // devices build the same Pictures path by hand from the storage root.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO){
                outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards");
            } else {
                outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
            }
            // Creates the target folder on first use so the copy below has somewhere to write.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            String dirPath = outputDir.getAbsolutePath();

            if (dirPath != null) {
                String filePath = uniqueFilePath(dirPath, filePrefix, extension);

                if (filePath != null) {
                    imageUri = Uri.parse(filePath);
                } else {
                    imageUri = null;
                }

                File file = null;
                if (imageUri != null) {
                    file = new File(imageUri.getPath());
                }

                if (file != null) {
                    try {
                        // A failed copy is deleted and reported, and the URI is still returned.
                        // applyWallpaper checks whether the file exists before inserting it into
                        // MediaStore.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(fileName);
                        copyAssetToFile(afd, file);
                        // Asks the media scanner to index the new file so it can appear in
                        // MediaStore and other gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                imageUri = null;
            }
        }

        return imageUri;
    }

    private static String uniqueFilePath(String dirPath, String filePrefix, String extension) {
        int count = 0;
        String name = filePrefix + extension;
        File file = new File(dirPath, name);
        while (file.exists()) {
            count++;
            name = filePrefix + count + extension;
            file = new File(dirPath, name);
        }
        return "file://" + dirPath + File.separator + name;
    }

    /**
     * Streams the asset into outFile in 8 KB chunks. Any IOException is printed and rethrown so
     * the caller can delete the partial file. Both streams are closed in finally, input first; a
     * close failure is rethrown as well, and under Java rules it replaces any exception already
     * leaving the try block.
     */
    private static void copyAssetToFile(
            AssetFileDescriptor assetFile,
            File outFile
    ) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int bytesRead;
            // read returns -1 only at end of stream, and writing just bytesRead bytes keeps the
            // last, partly filled buffer from adding stale bytes.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a list position to an asset path by indexing the photo_files string array. An empty
     * entry gives "", which every caller treats as "nothing to do". id must be a valid index into
     * that array, and it must line up with the index array the adapter shows.
     */
    private String getPhotoPath(int id) {

        String fileName = "";
        String filePath = "";

        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery180897_photo_files);

        if (!"".equals(photoFiles[id])) {
            fileName = photoFiles[id];
            filePath = "Gallery180897/gallery_877330_772101_180897/" + fileName;
        }

        return filePath;

    }

    /**
     * Sets the photo at position id as wallpaper by one of two routes. On SDKs below Gingerbread,
     * when DeviceUtil.isSetAsSupported() returns false, the asset stream goes straight into
     * WallpaperManager. Otherwise the asset is copied to storage and offered to other apps through
     * an ACTION_ATTACH_DATA chooser. Nothing happens when wallpaper support is off.
     */
    private void applyWallpaper(int id) {

        boolean useDefault = false;

        if (!wallpaperEnabled) {
            return;
        }

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !DeviceUtil.isSetAsSupported()) {
            useDefault = true;
        }

        if (useDefault) {
            String fileName = getPhotoPath(id);

            if (fileName == "")
            {
                return;
            }

            try {
                // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows finds it
                // set and shows the success toast.
                wallpaperPending = true;
                try (InputStream is = getResources().getAssets().open(fileName)) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(is);
                }

                getActivityTitleForAnalytics();
            } catch (IOException e1) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        } else {
            if (wallpaperEnabled) {
                String fileName = getPhotoPath(id);

                if (fileName == "")
                {
                    return;
                }

                // wallpaperEnabled is true on this branch, so the copy is saved under the
                // "wallpaper" name prefix.
                Uri imageUri = prepareImageUri(id, wallpaperEnabled);

                File wallpaperFile = new File(imageUri.getPath());
                String storageFilePath = wallpaperFile.getAbsolutePath();
                // Looks for an existing MediaStore row whose DATA column equals the copied file's
                // absolute path. If one is found, its _ID gives a content URI, e.g. _ID 42 becomes
                // EXTERNAL_CONTENT_URI + "/42". Otherwise a new row is inserted if the file
                // exists. If neither applies, the URI becomes null and nothing is launched.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{storageFilePath}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int mediaId = cursor.getInt(idIndex);
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                } else if (wallpaperFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, storageFilePath);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    imageUri = null;
                }
                // Closed only after the row has been read, since getInt needs the cursor open.
                if (cursor != null) {
                    cursor.close();
                }

                if (imageUri != null) {
                    String mime = "image/*";
                    // ACTION_ATTACH_DATA with an image MIME type lists the apps that accept a
                    // picture to "set as". The grant flags give the chosen app access to the
                    // content URI, and FLAG_ACTIVITY_NEW_TASK is set on the chooser.
                    Intent wallpaperHandler = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperHandler.setDataAndType(imageUri, mime);
                    wallpaperHandler.putExtra("mimeType", mime);
                    wallpaperHandler.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent wallpaperChooser = Intent.createChooser(wallpaperHandler, getString(R.string.set_as_chooser_title));
                    wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(wallpaperChooser);
                    } catch (ActivityNotFoundException e) {
                        if (DeviceUtil.hasSetAsFallback()) {
                            DeviceUtil.showSetAsFallback(this);
                        } else {
                            try {
                                String photoPath = getPhotoPath(id);

                                if (photoPath == "")
                                {
                                    return;
                                }

                                try {
                                    wallpaperPending = true;
                                    try (InputStream is = getResources().getAssets().open(photoPath)) {
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(is);
                                    }

                                    getActivityTitleForAnalytics();
                                } catch (IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException e2) {
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Resolves the detail activity class by name at run time and silently does nothing if it
     * cannot be found. The tapped position travels as "index_position", and
     * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on the back stack instead of stacking
     * another one.
     */
    @Override
    public final void onItemClick(int position) {
        Class<?> cls = null;
        try {
            cls = Class.forName("com.mivorio.dev772101.app877330.Gallery180897_Content");
            if (cls != null) {

                // Show the selected item in detail
                Intent intent = new Intent(this, cls);

                //Clear any previously used activities from the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //Add our parameters to the intent
                intent.putExtra("index_position", position);

                //Actually call the new intent
                Navigator.startActivity(this, intent);
                }

        } catch (ClassNotFoundException e) {
        }
    }

     @Override
     protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery180897_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Position of the photo chosen for wallpaper. It is kept here because
     * onRequestPermissionsResult receives no position, and it is saved and restored under
     * "WallpaperPosition".
     */
    private int selectedItemId;

    /**
     * Always set to 2 before a request; onRequestPermissionsResult matches that value in its case
     * 2.
     */
    int permissionRequestCode;

    /**
     * The menu item id is the adapter position and the group id selects the action: 1 for
     * wallpaper, 3 for share, and 2 is consumed with no action. An item id equal to
     * RecyclerView.NO_POSITION (-1), or any other group, is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:  // Wallpaper
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        selectedItemId = itemId;
                        // With write access already granted, the wallpaper is applied now.
                        // Otherwise permission is requested, and the result arrives later in
                        // onRequestPermissionsResult, which uses selectedItemId.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // This returns true after an earlier denial, so the user first sees an
                            // explanation. OK then sends the request, and Cancel drops the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery180897.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                permissionRequestCode);
                                                        break;

                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        break;
                                                }
                                            }
                                        };

                                new android.support.v7.app.AlertDialog.Builder(Gallery180897.this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            applyWallpaper(selectedItemId);
                        }
                    }
                    return true;

                case 2:
                    return true;

                case 3:  // Share
                    // Shares through a content URI made of the provider authority followed by the
                    // asset path, always typed image/jpeg and wrapped in a chooser. An empty asset
                    // path sends nothing, but the item still counts as handled.
                    if (shareEnabled) {
                        String fileName = getPhotoPath(itemId);

                        Intent shareIntent = null;

                        if (shareEnabled) {
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            if (fileName != "") {
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + fileName));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chosen photo outlives a recreation while the permission request is open.
        if (savedInstanceState != null) {
            selectedItemId = savedInstanceState.getInt("WallpaperPosition");
        }

        // Listen for wallpaper changes so the receiver can confirm a successful set
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and unregistered in onDestroy, so a wallpaper
        // set from the chooser or a fallback can still be confirmed while the activity lives.
        registerReceiver(wallpaperReceiver, filter);

        if (adSlot == -1) {
            adSlot = AdSlotResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery180897_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter side, rounds the column count up, then stretches
            // the cells to fill the width. On 1080x1920, min(360, 640) is 360, which gives 3
            // columns of 360. On 1920x1080, 1920/360 is 5 with a remainder, so columnCount becomes
            // 6 and each cell is 1920/6 = 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = ((display.getWidth() / thumbnailSize));
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // Choose the layout manager for the current layout type
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Specify an adapter.
            adapter = new GalleryAdapter(this, thumbnailSize, this);

            //Add GridSpacing
            if (layoutType == 1) {
                // Item spacing is only added to the grid layout; the linear list gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded here and again from onDelayedAdLoad into the same container.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the activity's receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For request code 2, the wallpaper is applied to selectedItemId only when the first result is
     * a grant. An empty grantResults array, which arrives when the request is interrupted, does
     * nothing. Every other request code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen position so onCreate can restore it if the activity is recreated while
        // the permission dialog is showing.
        outState.putInt("WallpaperPosition", selectedItemId);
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
        // This layout must contain the R.id.recycler and R.id.contentAdLayout views that onCreate
        // looks up.
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * A non-static inner class, so it reads and clears the activity's wallpaperPending. It toasts
     * only when a direct wallpaper write from this activity is still waiting for confirmation; any
     * other wallpaper change is ignored.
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
     * Supplies one thumbnail cell per entry of the photo_index_files array, so the item count
     * equals that array's length. Positions here are the same indices that getPhotoPath uses on
     * photo_files, which is how a cell maps to the full-size asset.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        int photoArrayId = R.array.Gallery180897_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;
        private int thumbnailSize;
        private ImageCache imageCache = null;

        public GalleryAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Holder object from RecyclerView.ViewHolder is cast to the custom PhotoViewHolder.
            GalleryAdapter.PhotoViewHolder customHolder = (GalleryAdapter.PhotoViewHolder) viewHolder;

            if (customHolder != null) {
                if (customHolder.thumbnail != null) {

                    // Same asset folder as getPhotoPath, but the name comes from the index array,
                    // so the thumbnail file can differ from the full-size photo.
                    String fileName = "Gallery180897/" + "gallery_877330_772101_180897/" + photoFiles[position];

                    ImageLoadTask imageLoadTask = new ImageLoadTask(customHolder.thumbnail, fileName);

                    // Tag the thumbnail with its file; a cached drawable is shown at once and clears the tag
                    customHolder.thumbnail.setTag(fileName);
                    // A null result means the image is not cached yet. In that case the tag stays
                    // set and imageLoadTask is handed to the cache.
                    BitmapDrawable drawable = imageCache.getDrawable(fileName, imageLoadTask);
                    if (drawable != null) {
                        customHolder.thumbnail.setImageDrawable(drawable);
                        customHolder.thumbnail.setTag(null);
                    }

                }

            }
        }

        /**
         * Each holder gets the square cell size computed in onCreate and the activity as its click
         * listener.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating the layout
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            // Creating ViewHolder and passing the object of type view
            return new GalleryAdapter.PhotoViewHolder(v, this.thumbnailSize, clickListener);
        }

        /**
         * Sizes its thumbnail as a square, forwards taps to the listener, and builds the
         * long-press menu whose ids onContextItemSelected decodes.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);

                clickListener = listener;

                itemView.setOnClickListener(this);

                // No context menu listener is set when both wallpaper and share are off, so a long
                // press shows no empty menu.
                if ((wallpaperEnabled || shareEnabled)) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null){
                    // Forces a square cell of thumbnailSize by thumbnailSize pixels, whatever the
                    // layout file says.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }

            }

            @Override
            public final void onClick(View v) {

                if (clickListener != null) {
                    // The current adapter position is passed on as is and becomes the detail
                    // screen's "index_position".
                    int pos = getAdapterPosition();
                    clickListener.onItemClick(pos);
                }

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is stored as each menu item's id, and groups 1 and 3 match
                // the wallpaper and share cases in onContextItemSelected.
                int itemId = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
