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

public class Gallery180895 extends MivorioActivity implements ItemClickListener {
    /**
     * True to include wallpaper option
     */
    private static boolean wallpaperEnabled = (!DeviceCapabilities.isWallpaperRestricted());
    int adSlot = -1;

    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    /**
     * Values used to track saving of wallpaper image to storage
     */
    private int selectedPosition;
    private int lastColumnIndex = -1;
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    int permissionRequestCode;


    /**
     * The number of grid columns in the view
     */
    private int spanCount = 0;

    /**
     * Sizes for grid views
     */
    private int itemSize = 0;

    /**
     * Adapter for thumbnail grid
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    // 0 = list layout, 1 = grid layout
    private int layoutType = 1;

    private static boolean shareEnabled = true;

    // Broadcast receiver for wallpaper changes
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a wallpaper set directly by this activity shows the toast. Wallpaper changes
            // made elsewhere, or by a chooser target, are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        Intent i;
        try {
            // The detail activity is looked up by name. If that class is absent, the click does
            // nothing.
            Class<?> clazz = Class.forName("com.mivorio.dev772101.app877330.Gallery180895_Content");
            i = new Intent(this, clazz);
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking a new
            // one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            Navigator.startActivity(this, i);
        } catch (ClassNotFoundException e) {
        }
    }

    // Activity lifecycle 
    //

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantedResults) {
        switch (requestCode) {
            // Code 2 matches the wallpaper permission requests. When the permission is granted,
            // the photo chosen before the request is set. When it is denied, nothing happens.
            case 2: {
                if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(selectedPosition);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantedResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("WallpaperPosition", selectedPosition);
    }


    /**
     * Called when this Activity is partially obscured by another Activity
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Called when this Activity is resumed from a partially obscured state
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when this Activity is started
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Called when this Activity is stopped
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Called when this Activity is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        
        super.onCreate(savedInstanceState);
        // The chosen photo outlives a recreation while the permission request is open.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("WallpaperPosition");
        }

        // Install wallpaper update listener
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This receiver is registered for the activity's whole life and unregistered in onDestroy.
        // The two calls must stay paired.
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        // Cache the slot id 
        if (adSlot == -1) {
            adSlot = AdSlotResolver.resolve(this);
        }

        // Apply custom title - use the main user provided label in the app title area
        setToolbarTitle(R.string.Gallery180895_activity_title);

        // Create photo grid
        //
        // Get the recyclerView view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Initialise the grid
        // Get thumbnail sizes for grid
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Cells are square and at least three fit across the shorter side. Example: 1000x1920
            // gives min(333, 640) = 333, 1000 / 333 = 3 columns, and 3 < 3.003 rounds up to 4, so
            // cells become 1000 / 4 = 250. A display narrower than 3 pixels would make itemSize
            // zero and the next division fail.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            // Rounding the column count up, then recomputing itemSize from it, makes the columns
            // fill the full width. Example: 1080x1920 stays at 3 columns of 360, while landscape
            // 1920x1080 goes from 5 to 6 columns of 320.
            if (spanCount < (double) display.getWidth() / (double) itemSize) {
                spanCount++;
            }
            itemSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;

            }
            recyclerView.setLayoutManager(layoutManager);

            // Create the adapter to bind the objects to the items
            adapter = new PhotoAdapter(this, itemSize, this);

            // Spacing is added only for the grid, where layoutType 1 also selects
            // GridLayoutManager with the computed span count.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

            }

            // Assign the adapter to the view
            recyclerView.setAdapter(adapter);

        }
        
        // Load the content banner ad
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content banner ad
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must match the registerReceiver in onCreate, or the receiver leaks with the
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery180895_activity_title);
    }

    @Override
    protected void setContentView() {
        // Load the layout for this Activity
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Caches photos and creates thumbnails to display them in a grid
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        private ImageCache imageCache = null;
        private int thumbSize;

        private ItemClickListener listener;

        int photoArrayResId = R.array.Gallery180895_photo_index_files;
        Resources resources;
        String[] photoFiles;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbSize = thumbSize;
            this.listener = listener;

        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder vh = ((ThumbnailViewHolder) holder);

            if (vh != null && vh.thumbnail != null) {

                // Thumbnails come from Gallery180895_photo_index_files, while wallpaper and share
                // use Gallery180895_photo_files at the same position. Both arrays must list the
                // same photos in the same order and length.
                String path = "Gallery180895/gallery_877330_772101_180895" + "/" + photoFiles[position];

                ImageLoadTask task = new ImageLoadTask(vh.thumbnail, path);

                // Set the tag here - associating the image view with its path will help to ensure that the
                // correct image is displayed when the task completes
                //
                vh.thumbnail.setTag(path);
                // Cache hits return a bitmap drawable here - use it

                BitmapDrawable result = imageCache.getDrawable(path, task);
                if (result != null) {
                    vh.thumbnail.setImageDrawable(result);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView;
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(rootView, thumbSize, listener);
        }


        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private ItemClickListener listener;

            public ThumbnailViewHolder(View v, int itemSize, ItemClickListener listener) {
                super(v);
                this.listener = listener;
                v.setOnClickListener(this);

                // Long-press menus are registered only when at least one menu entry would be
                // shown.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The cell is forced square at the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // getAdapterPosition() is -1 when the holder is not bound. The position travels as
                // the menu item id, and onContextItemSelected ignores -1.
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Add wallpaper menu option
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position stored when the context menu was built, not a
        // resource id.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {

                // Wallpaper option selected
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // The position is kept so that onRequestPermissionsResult can set the
                        // wallpaper once the asynchronous permission grant arrives.
                        selectedPosition = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String msg = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // This uses permissionRequestCode, set to 2 above,
                                                // so the result arrives in case 2 of
                                                // onRequestPermissionsResult, like the direct
                                                // request below.
                                                ActivityCompat.requestPermissions(Gallery180895.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, callback).setNegativeButton(android.R.string.cancel, callback).create().show();


                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {

                            setWallpaper(position);
                        }
                    }
                    // The wallpaper choice is consumed whatever the permission outcome, because
                    // the work continues in the permission callback.
                    return true;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent i = null;
                        if (shareEnabled) {
                            Intent shareIntent = new Intent(
                                    Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            // Get the image path
                            String path = photoPath(position);
                            // An empty path means there is no photo file at this position. No
                            // chooser is started, and the item is still reported as handled below.
                            if (path != "") {
                                // The photo is shared as a content URI on the app's file asset
                                // provider, with the asset path appended, rather than as a file
                                // copy.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + path));
                                i = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else i = null;
                        }
                        if (i != null) {
                            startActivity(i);
                            return true;
                        }
                    }


                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Copies the photo at the index position provided to the pictures directory on external storage
     *
     * @param position    The index position of the photo
     * @param asWallpaper True to name the copy as a wallpaper image
     * @return The Uri of the copied file, or null if there is no photo
     */
    private Uri copyPhotoToStorage(int position, boolean asWallpaper) {
        String path = photoPath(position);
        File dstFile = null;
        if (path != "") {
            Uri srcUri = Uri.parse(path);
            if (srcUri != null) {
                String filename = srcUri.getLastPathSegment();
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
                // A wallpaper copy keeps the original extension under the fixed name "wallpaper".
                // For example, ".../beach.png" is saved as "wallpaper.png", or "wallpaper1.png" if
                // that name is taken.
                if (asWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    ext = ".jpg";
                }

                // Get the directory to save the copy in
                File saveDir;
                // The public pictures directory API needs API 8. Older devices build the same path
                // under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Antibiotic Flashcards");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Antibiotic Flashcards");
                }
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                String fullPath = saveDir.getAbsolutePath();
                if (fullPath != null) {
                    fullPath = uniqueFilePath(fullPath, filename, ext);
                }

                Uri newUri;
                if (fullPath != null) {
                    newUri = Uri.parse(fullPath);
                    if (newUri != null) {
                        dstFile = new File(newUri.getPath());
                    }
                } else {
                    newUri = null;
                }

                if (dstFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package. A failure here is logged, any partial copy is deleted and the
                        // failure shown, and the file URI is still returned without a copied file.
                        copyAssetToFile(getResources().getAssets().openFd(path), dstFile);

                        // Let the media scanner pick up the new file
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Callers get the intended location even when the copy failed, so they must check
                // that the file exists.
                return newUri;
            }
        }
        return null;
    }

    /**
     * Finds a unique filename in the directory provided and returns a file Uri string for this filename
     */
    private static String uniqueFilePath(String saveDir, String filename, String ext) {
        // Numbering starts at 1 after the plain name. With "wallpaper.jpg" and "wallpaper1.jpg"
        // present, the result is "wallpaper2.jpg". Existing files are never overwritten.
        File file = new File(saveDir, filename + ext);
        int index = 0;
        while (file.exists()) {
            ++index;
            file = new File(saveDir, filename + index + ext);
        }
        return "file://" + saveDir + File.separator + file.getName();
    }

    /**
     * Function to copy an asset file at the path provided to the destination file
     *
     * @param assetFd The asset file descriptor
     * @param dstFile The filepath for the copied asset file
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;


        try {
            // Get the streams to read the asset file and write it to the destination
            byte[] buffer = new byte[8 * 1024];

            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            // Write bytes to copy asset file
            //
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // The finally block closes the streams again so they are also released when reading or
            // writing throws. A close that fails there is rethrown too.
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown so copyPhotoToStorage can skip the media scanner
            // broadcast.
            throw (e);
        } finally {
            // Cleanup - close the streams if still open
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw (e);
            }
        }
    }

    /**
     * Creates the path to the asset at the index position provided
     *
     * @param position The index position to get
     * @return The correctly constructed path to the asset
     */
    private String photoPath(int position) {
        // The array is read from resources on every call, and the position must be within its
        // bounds.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery180895_photo_files);
        if (!"".equals(photoFiles[position])) {
            return "Gallery180895/gallery_877330_772101_180895" + "/" + photoFiles[position];
        } else {
            return "";
        }
    }


    /**
     * Does the work of actually setting the wallpaper
     *
     * @param position The index of the item to set
     */
    @SuppressWarnings("deprecation")
    private void setWallpaper(int position) {
        // Only run if enabled
        if (wallpaperEnabled) {

            // From API 9, or when DeviceUtil.isSetAsSupported() asks for it, the photo is copied out
            // and offered to a "set as" chooser. Otherwise the asset stream is written to the
            // wallpaper directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ||
                    DeviceUtil.isSetAsSupported()) {
                if (wallpaperEnabled) {
                    // Get the file path
                    String path = photoPath(position);

                    if (path != "") {
                        // Get the file that will be set as wallpaper
                        Uri fileUri = copyPhotoToStorage(position, wallpaperEnabled);

                        // Find or create the media store entry for the file
                        File imageFile = new File(fileUri.getPath());
                        String absolutePath = imageFile.getAbsolutePath();
                        Uri imageUri = null;

                        // The external image store is searched by file path so that an existing
                        // row's content URI is reused. A new row is inserted only when there is no
                        // match and the copy exists.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absolutePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {

                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else if (imageFile.exists()) {

                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {

                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(imageUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // The chooser target reads the image through the media store URI, so
                            // the grant flags pass it access.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent wallpaperChooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            wallpaperChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(wallpaperChooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                if (DeviceUtil.hasSetAsFallback()) {
                                    DeviceUtil.showSetAsFallback(this);
                                } else if (path != "") {
                                    try {
                                        // The flag must be set before setStream, because the
                                        // resulting wallpaper-changed broadcast only shows the
                                        // success toast while it is set.
                                        wallpaperPending = true;
                                        try (InputStream is = getResources().getAssets().open(path)) {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }

                        }
                    }
                }

            } else {
                String path = photoPath(position);
                if (path != "") {
                    try {
                        // Flag operation pending
                        wallpaperPending = true;

                        // Create an InputStream for the asset file
                        try (InputStream is = getResources().getAssets().open(path)) {

                            // Set the wallpaper - the call is synchronous
                            WallpaperManager.getInstance(this).setStream(is);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Clear the pending flag
                        wallpaperPending = false;

                        // Show failure message
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
