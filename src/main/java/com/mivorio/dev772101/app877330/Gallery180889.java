/*
 * Shows a grid of photo thumbnails loaded from app assets and lets the user open one, share it, or
 * set it as wallpaper. onCreate sizes square cells from the display and wires a RecyclerView to
 * the nested Adapter. The Adapter's ViewHolder forwards taps to onItemClick and builds a context
 * menu: the group id picks the action and the item id carries the adapter position. For the
 * wallpaper action, onContextItemSelected passes through the write-storage permission check and
 * stores the position in pendingItemId, which survives recreation via the saved bundle, so that
 * onRequestPermissionsResult can finish the job. setAsWallpaper either streams the asset into
 * WallpaperManager or exports it with exportImage and offers it through a "set as" chooser; the
 * receiver registered in onCreate shows a toast only while wallpaperSetPending is set.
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
 * Acts as its own ItemClickListener, so the adapter's taps land in onItemClick below.
 */
public class Gallery180889 extends MivorioActivity implements ItemClickListener
{
    /**
     * -1 means not yet resolved; onCreate resolves it once per instance.
     */
    int adSlot = -1;
    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult only handles that
     * value itself.
     */
    int permissionRequestCode;

    /**
     * Adapter position awaiting the wallpaper action; written to and read from the instance state
     * bundle under "WallpaperPosition".
     */
    private int pendingItemId;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast; reset to false when the stream cannot be opened.
     */
    private boolean wallpaperSetPending = false;

    private int selectedIndex = -1;

    /**
     * Static so the nested static ViewHolder can read it when deciding which context menu entries
     * to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads, not per activity instance.
     */
    private static boolean wallpaperEnabled = ! DeviceCapabilities.isWallpaperRestricted();

    /**
     * Both are computed from the display in onCreate; itemSize becomes the thumbnail side passed
     * to the Adapter.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid; 0 or any other value falls back to a vertical list.
     */
    private int layoutMode = 1;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    Adapter adapter;

    /**
     * Wallpaper changes made by anything else arrive here too, but they produce no toast unless
     * this activity has just set the flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Copies the asset at index into a public pictures folder under a name that does not collide
     * with existing files, then asks the media scanner to index it, and returns the file Uri. It
     * returns null when the asset path is empty. If the copy throws, the partial file is deleted
     * but the Uri assigned beforehand is still returned.
     */
    private Uri exportImage(int index, boolean isWallpaper) {
        String assetPath = assetPath(index);
        String baseName;
        String fileExt;
        Uri dstUri = null;
        File dstFile = null;

        if (assetPath != "") {
            // turn the asset path into a Uri
            Uri fullUri = Uri.parse(assetPath);

            if (fullUri != null) {

                // The last path segment of the asset path is the bare file name, e.g. "cell.png".
                String fileName = fullUri.getLastPathSegment();
                // The extension runs from the last dot, so "cell.png" gives ".png"; no dot gives "".
                int dotIndex = fileName.lastIndexOf(".");
                fileExt = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

                // In wallpaper mode the base name is always "wallpaper" and only the extension is
                // kept, so "cell.png" becomes "wallpaper.png", or "wallpaper1.png" if that name
                // already exists.
                if (isWallpaper) {
                    // If no filename, create one.
                    if ((fileName == null) || "".equals(fileName)) {
                        baseName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        dotIndex = fileName.lastIndexOf(".");
                        fileExt = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
                        baseName = "wallpaper";
                    }
                } else {
                    // If no filename, create one.
                    if ((fileName == null) || "".equals(fileName)) {
                        // With no usable file name, "image.jpg" is the fallback.
                        baseName = "image";
                        fileExt = ".jpg";
                    } else {
                        baseName = fileName;
                    }
                }

                // Get the media directory. For older versions of Android,
                // this is different.
                File mediaDir;
                // From API 8 the platform supplies the public pictures directory; earlier releases
                // have the same path composed by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
                } else {
                    mediaDir = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards");
                }

                // create the parent directories
                if (!mediaDir.exists()) {
                    // The mkdirs result is not checked; if the folder still does not exist,
                    // opening the output stream throws an IOException into the catch below.
                    mediaDir.mkdirs();
                }

                String newFileUri = uniqueFileUri(mediaDir.getAbsolutePath(), baseName, fileExt);
                if (newFileUri != null) {
                    dstUri = Uri.parse(newFileUri);
                    if (dstUri != null) {
                        dstFile = new File(dstUri.getPath());
                    }
                }

                if (dstFile != null) {

                    // open the asset descriptor and copy
                    try {
                        // openFd throws an IOException for assets stored compressed in the
                        // package, which ends up in the same catch as a failed copy.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(fd, dstFile);

                        // notify system that we've changed media
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        // The scan broadcast is what later lets setAsWallpaper find the file in
                        // MediaStore; scanning runs asynchronously, so the row may not exist when
                        // this method returns.
                        sendBroadcast(scanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        dstFile.delete();
                        // The wallpaper failure message is shown for either mode, since both modes
                        // share this copy step.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return dstUri;
    }

    /**
     * Probes names until one is free: baseName+fileExt first, then a suffix 1, 2, and so on.
     * Example: if "wallpaper.jpg" and "wallpaper1.jpg" both exist, it returns
     * ".../wallpaper2.jpg". It never returns null.
     */
    private static String uniqueFileUri(String basePath, String baseName, String fileExt) {
        int index = 0;

        String suffix = "";
        File file;

        file = new File(basePath, baseName + suffix + fileExt);

        while (file.exists()) {
            index++;
            suffix = String.valueOf(index);

            file = new File(basePath, baseName + suffix + fileExt);
        }

        return "file://" + basePath + File.separator + baseName + suffix + fileExt;
    }

    /**
     * Streams the descriptor's content into outFile in 8 KB chunks and closes both streams in the
     * finally block. An IOException from reading, writing or closing is logged and rethrown to the
     * caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File outFile) throws IOException
    {
        byte[] buffer = new byte[8192];
        int read;

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Maps a list position to an asset path through the full-size file name array. An empty entry
     * yields "", which callers treat as having no asset. The index must lie within that array and
     * must line up with the thumbnail array the Adapter uses.
     */
    private String assetPath(int index) {
        String filePath = "";
        Resources r = getResources();

        String[] fileNames = r.getStringArray(R.array.Gallery180889_photo_files);
        if (!"".equals(fileNames[index])) {
            filePath = "Gallery180889/gallery_877330_772101_180889/" + fileNames[index];
        }
        return filePath;
    }

    /**
     * Sets the photo at index as wallpaper, either directly or through a system chooser, depending
     * on the platform level and device support.
     */
    private void setAsWallpaper(int index) {

            if (wallpaperEnabled) {

                // running an older version? We can't use intents..
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !DeviceUtil.isSetAsSupported()) {
                    String assetPath = assetPath(index);
                    if (assetPath != "") {
                        try {
                            // The flag is raised before setStream so that the change broadcast
                            // triggered by setStream finds it set.
                            wallpaperSetPending = true;
                            try (InputStream is = getResources().getAssets().open(assetPath)) {
                                WallpaperManager.getInstance(this).setStream(is);
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }

                    }
                }  else if (wallpaperEnabled) {
                    String assetPath = assetPath(index);
                    if (assetPath != "") {

                        // wallpaperEnabled is true on this branch, so the export is named
                        // "wallpaper" plus the original extension.
                        Uri dstUri = exportImage(index, wallpaperEnabled);
                        Uri imageUri;
                        File dstFile = new File(dstUri.getPath());
                        String dstPath = dstFile.getAbsolutePath();

                        // has Media Scannerated this file yet?
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{dstPath}, null);

                        // The query matches on the DATA column, which holds the absolute file path
                        // exported just above.
                        if (cursor != null && cursor.moveToFirst()) {
                            // The scanner has seen the file. Use the new URI.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (dstFile.exists()) {
                            // the scanner hasn't seen the file yet, add it to
                            // the Media Store and use that.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, dstPath);
                            // Only the path is inserted; the returned content Uri stands in until
                            // the scanner fills in the rest of the row.
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // indiacte that the media URI is not available.
                            imageUri = null;
                        }
                        // The cursor is closed after both lookup branches, whether or not a row
                        // was found.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {

                            // start the UI flow.
                            Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // ACTION_ATTACH_DATA with an image type lets apps that accept images,
                            // such as wallpaper setters, offer themselves; the read/write grant
                            // flags give the chosen app access to the content Uri.
                            setIntent.setDataAndType(imageUri, "image/*");
                            setIntent.putExtra("mimeType", "image/*");
                            setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as a separate task from this
                            // activity.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                // If no activity can take the chooser, the code falls back to the
                                // device helper when it reports one, otherwise to a direct
                                // WallpaperManager write.
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // no activity handles the chooser: use the fallback handler
                                // or set the wallpaper directly
                                if (DeviceUtil.hasSetAsFallback()) {
                                    DeviceUtil.showSetAsFallback(this);

                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Same direct path as the older-platform branch,
                                                // including raising the flag before the write.
                                                wallpaperSetPending = true;
                                                try (InputStream is = getResources().getAssets().open(assetPath)) {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // drop
                                    }
                                }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Resets selectedIndex to the same -1 as its initializer.
     */
    public Gallery180889() {
        selectedIndex = -1;
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The detail activity is looked up by name; if it is not found the tap silently does
            // nothing.
            Class contentClass = Class.forName("com.mivorio.dev772101.app877330.Gallery180889_Content");
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing detail activity on the back stack instead of stacking
            // another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads "index_position" to know which photo to open; the value is
            // the adapter position, possibly NO_POSITION.
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // no content activity available
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery180889_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chosen photo outlives a recreation while the permission request is open.
        if (savedInstanceState != null) {
            // Restores the target photo so a permission result delivered after recreation still
            // acts on the right item.
            pendingItemId = savedInstanceState.getInt("WallpaperPosition");
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every creation and paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (adSlot == -1)
            adSlot = AdSlotResolver.resolve(this);

        setToolbarTitle(R.string.Gallery180889_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Example: on a 1000x1800 display, itemSize = min(333, 600) = 333, spanCount =
            // 1000/333 = 3. Since 3 < 3.003 it becomes 4, and itemSize = 1000/4 = 250. On
            // 1080x1920 it stays 3 columns of 360.
            itemSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            spanCount = display.getWidth()/itemSize;
            if(spanCount < ((double)display.getWidth()/ (double)itemSize)) spanCount += 1;
            itemSize = display.getWidth()/spanCount;

            // All cells are the same size, so the RecyclerView can skip remeasuring itself when
            // its content changes.
            recyclerView.setHasFixedSize(true);

            switch(layoutMode)
            {
                case 0: layoutManager = new LinearLayoutManager(this); break;
                case 1: layoutManager = new GridLayoutManager(this, spanCount); break;
                default: layoutManager = new LinearLayoutManager(this); break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new Adapter(this, this.itemSize, this);

            if(layoutMode == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position;
        Intent shareIntent = null;

        // The item id carries the adapter position and the group id the action, both set in
        // ViewHolder.onCreateContextMenu.
        position = item.getItemId();
        // NO_POSITION appears when the holder was not bound at the time the menu was built; such
        // items go to the superclass.
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            case 1: // WALLPAPER
                if (wallpaperEnabled) {
                    // The permission result arrives asynchronously, so the code and the target
                    // index are stored for onRequestPermissionsResult. Request code 2 must stay
                    // equal to the case handled there.
                    permissionRequestCode = 2;
                    pendingItemId = position;
                    
                    // With the permission already granted, the wallpaper is set at once; otherwise
                    // the request result resumes the flow in onRequestPermissionsResult.
                    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(pendingItemId);
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.

                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch(i)  {
                                        case DialogInterface.BUTTON_POSITIVE :
                                            // Only the OK button requests the permission; Cancel
                                            // dismisses the dialog and nothing else happens.
                                            ActivityCompat.requestPermissions(Gallery180889.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, onClickListener)
                                    .setNegativeButton(android.R.string.cancel, onClickListener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                    return true;
                }
                // When wallpaper is disabled the item still counts as handled, through the return
                // true at the end.
                break;

            // No menu entry with group 2 is added by the ViewHolder, so this case only catches
            // items added elsewhere.
            case 2: break; // COPY - not implemented
            case 3: // SHARE
                if (shareEnabled) {
                    shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        // The type is declared as JPEG whatever the asset's extension.
                        shareIntent.setType("image/jpeg");

                        String assetPath = assetPath(position);
                        if (assetPath != "") {
                            // The asset path is appended to a content Uri under the app's provider
                            // authority, so receiving apps read the image through that provider
                            // instead of a file path.
                            final Uri assetUri = Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + assetPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    // Handled even when the asset path is empty and no chooser is shown.
                    return true;
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent activity can be reached is decided by the shared helper for the
        // "material" style.
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A single helper instance is shared by all instances of this activity.
     */
    static private MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();

    @Override
    public String[] getParentClassNamesArray()
    {
        // Candidate parent activities come from a resource array of class names.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the permissionRequestCode set in onContextItemSelected.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingItemId may come from the restored bundle if the activity was
                    // recreated while the permission dialog was open.
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every state save, even when no wallpaper request is pending.
        outState.putInt("WallpaperPosition", pendingItemId);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; this is done after super.onDestroy.
        unregisterReceiver(wallpaperReceiver);

    }

    /**
     * {@link RecyclerView.Adapter} that shows the gallery thumbnails.
     */
    public static final class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        /**
         * Thumbnail file names; the full-size array read by assetPath is expected to use the same
         * indices.
         */
        int arrayResId = R.array.Gallery180889_photo_index_files;
        Resources resources;
        String[] files;

        /**
         * Shared cache obtained once per adapter; it supplies drawables that are already loaded.
         */
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private int thumbSize;
        private ItemClickListener listener;

        // the UI cell that represents a thumbnail
        public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            /**
             * Gives each cell a square thumbnail of thumbSize pixels; the LinearLayout params
             * assume the thumbnail's parent is a LinearLayout.
             */
            public ViewHolder(View view, int thumbSize, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // we need the context menu options?
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(p);
                }
            }

            public void onClick(View view) {
                if (clickListener != null) {
                    // The position may be NO_POSITION while a layout is pending; it is forwarded
                    // to onItemClick unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            // context menu
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id so onContextItemSelected can tell which
                // photo was pressed.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group ids 1 and 3 must match the cases in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        };

        public Adapter(Context context, int thumbSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The item count and the thumbnail paths come from this array, read once when the
            // adapter is built.
            files = resources.getStringArray(arrayResId);
            this.thumbSize = thumbSize;
            listener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same thumbSize computed in onCreate and the activity as click
            // listener.
            return new ViewHolder(view, thumbSize, listener);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {

                // Uses the same asset folder prefix as assetPath in the activity.
                String assetPath = "Gallery180889/gallery_877330_772101_180889/" + files[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, assetPath);
                // The tag records which asset the view is waiting for. If the cache already
                // returns a drawable, it is applied at once and the tag is cleared; otherwise the
                // tag stays set.
                holder.thumbnail.setTag(assetPath);
                BitmapDrawable drawable = imageCache.getDrawable(assetPath, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the thumbnail array, so tapping any position indexes the
            // full-size array too.
            return files.length;
        }
    }
}
