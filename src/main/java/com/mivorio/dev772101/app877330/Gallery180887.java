/*
 * Shows a grid of bundled asset photos, opens a detail screen when one is tapped, and offers a
 * long-press menu to set a photo as wallpaper or to share it. onCreate sizes square thumbnails
 * from the display and hands them to PhotoAdapter, whose view holders report taps through
 * onItemClick and build the context menu that onContextItemSelected switches on by group id.
 * Setting a wallpaper first checks storage write permission, keeping the chosen index in
 * selectedPosition (saved across recreation) until onRequestPermissionsResult calls setWallpaper.
 * setWallpaper either streams the asset straight into WallpaperManager or copies it to public
 * pictures storage and offers its MediaStore Uri to other apps. wallpaperPending is raised before
 * a direct wallpaper change so WallpaperReceiver shows a success toast when the system broadcasts
 * the change.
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

public class Gallery180887 extends MivorioActivity implements ItemClickListener {
    /**
     * Fixed once at class load from DeviceCapabilities; it decides whether the wallpaper menu item
     * is added and whether setWallpaper does anything.
     */
    private static boolean canSetWallpaper;
    /**
     * Set to true in the static block below and not assigned anywhere else in this class, so the
     * share item is always offered.
     */
    private static boolean canShare;
    static {
        Gallery180887.canShare = true;
        Gallery180887.canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    }

    PhotoAdapter adapter;
    /**
     * -1 means not yet resolved; onCreate resolves it through AdSlotResolver only while it is
     * still -1.
     */
    int adSlot;
    private int columnCount;

    /**
     * Set to 2 before a write-permission request so onRequestPermissionsResult can match the
     * answer to the wallpaper action.
     */
    int permissionRequestCode;
    /**
     * Photo index waiting for permission before setWallpaper runs; saved under "WallpaperPosition"
     * so it outlives a recreation.
     */
    private int selectedPosition;
    private int pendingIndex;
    /**
     * True only between a direct WallpaperManager change and the WALLPAPER_CHANGED broadcast that
     * WallpaperReceiver turns into a toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver;
    private int thumbSize;
    /**
     * 1 gives a grid with spacing decoration; 0 or any other value gives a vertical list. The
     * constructor sets 1.
     */
    private int layoutMode;
    protected RecyclerView recyclerView;
    protected android.support.v7.widget.RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by all instances; only used to decide whether the parent screen is reachable.
     */
    private static ActivityHelper navHelper;

    public Gallery180887() {
        this.adSlot = -1;
        this.thumbSize = 0;
        this.columnCount = 0;
        this.layoutMode = 1;
        this.pendingIndex = -1;
        // The receiver is built here so onCreate registers and onDestroy unregisters the same
        // instance.
        this.wallpaperReceiver = new WallpaperReceiver();
    }

    static {
        Gallery180887.navHelper = new ActivityHelper();
    }

    private Uri prepareImageUri(final int index, final boolean isWallpaper) {
        final String photoPath = this.getPhotoPath(index);
        File file = null;
        if (photoPath != "") {
            final Uri assetUri = Uri.parse(photoPath);
            if (assetUri == null) {
                return null;
            }
            final String lastPathSegment = assetUri.getLastPathSegment();
            // Extension keeps its dot: "cat.png" gives ".png"; a name with no dot gives "".
            String fileExt = lastPathSegment.contains(".") ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : "";
            // Default name is the asset's own last segment, extension included, which the branches
            // below may replace.
            String fileName = lastPathSegment;
            if (isWallpaper) {
                if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                    fileExt = lastPathSegment.contains(".") ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : "";
                    fileName = "wallpaper";
                }
                else {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                }
            }
            else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                fileName = "image";
                fileExt = ".jpg";
            }
            File pictureDirectory;
            // getExternalStoragePublicDirectory exists from API 8; older builds assemble the same
            // Pictures subfolder from the storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
            }
            else {
                pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards");
            }
            if (!pictureDirectory.exists()) {
                // The mkdirs result is not checked; if the folder still does not exist, opening
                // the output file throws and the catch below handles it.
                pictureDirectory.mkdirs();
            }
            final String absolutePath = pictureDirectory.getAbsolutePath();
            String uniqueFileUri = absolutePath;
            if (absolutePath != null) {
                // Picks a name that does not collide with an earlier copy, so each call writes a
                // new file rather than overwriting.
                uniqueFileUri = uniqueFileUri(absolutePath, fileName, fileExt);
            }
            Uri fileUri;
            if (uniqueFileUri != null) {
                fileUri = Uri.parse(uniqueFileUri);
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }
            }
            else {
                fileUri = null;
            }
            if (file != null) {
                try {
                    copyAsset(this.getResources().getAssets().openFd(photoPath), file);
                    // Asks the media scanner to index the new file so it can appear in MediaStore
                    // and gallery apps.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    return fileUri;
                }
                catch (IOException ex) {
                    // The partly written file is removed and the user is told; the Uri is still
                    // returned below.
                    ex.printStackTrace();
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            // The Uri is returned even when the copy threw, and the partial copy is deleted;
            // setWallpaper inserts a MediaStore row only if the file exists.
            return fileUri;
        }
        return null;
    }

    // Appends a counter to the file name until no file with that name exists.
    private static String uniqueFileUri(final String dirPath, final String baseName, final String fileExt) {
        String name = baseName + fileExt;
        File file = new File(dirPath, name);
        int counter = 0;
        while (file.exists()) {
            counter++;
            name = baseName + String.valueOf(counter) + fileExt;
            file = new File(dirPath, name);
        }
        return "file://" + dirPath + File.separator + name;
    }

    /**
     * Streams the asset into file in 8 KiB chunks until read returns -1, rethrowing any
     * IOException to the caller. Both streams are closed in finally, input first; closing the
     * output flushes its buffer, so a failure there also reaches the caller. Deleting a
     * half-written file is left to the caller.
     */
    private static void copyAsset(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
                throw ex3;
            }
        }
    }

    /**
     * index must be a valid index into photo_files; an empty entry yields "" and callers then do
     * nothing.
     */
    private String getPhotoPath(final int index) {
        // The array is read on every call rather than cached, so the activity always uses the
        // current resources.
        final String[] fileNames = this.getResources().getStringArray(R.array.Gallery180887_photo_files);
        if (!"".equals(fileNames[index])) {
            // Prefixes the fixed asset folder, e.g. "a.jpg" becomes
            // "Gallery180887/gallery_877330_772101_180887/a.jpg"; that string is used both to open
            // the asset and as the Uri whose last segment names the copy.
            return "Gallery180887/gallery_877330_772101_180887/" + fileNames[index];
        }
        return "";
    }

    /**
     * Two strategies: old devices without "set as" support set the wallpaper directly from the
     * asset stream; all others get a copied file offered through an attach-data chooser, with a
     * direct set only as a last fallback.
     */
    private void setWallpaper(final int position) {
        if (Gallery180887.canSetWallpaper) {
            // Below Gingerbread, and only when DeviceUtil reports no "set as" support, the asset
            // is written to WallpaperManager without copying it to storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceUtil.isSetAsSupported()) {
                final String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast it triggers
                        // finds it set; cleared on failure so a later unrelated change does not
                        // toast.
                        this.wallpaperPending = true;
                        try (InputStream inputStream = this.getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (Gallery180887.canSetWallpaper) {
                final String photoPath2 = this.getPhotoPath(position);
                if (photoPath2 != "") {
                    // canSetWallpaper is true inside this branch, so the copy is always named with
                    // the "wallpaper" base.
                    final Uri imageUri = this.prepareImageUri(position, Gallery180887.canSetWallpaper);
                    final File file = new File(imageUri.getPath());
                    final String absolutePath = file.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the copy's
                    // absolute path. The scan broadcast sent by prepareImageUri is asynchronous,
                    // so the row may not exist yet.
                    final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
                    Uri uri;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds the row's content Uri from its id, e.g. id 42 gives
                        // EXTERNAL_CONTENT_URI with "/42" appended.
                        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (file.exists()) {
                        // Without a row, one is inserted pointing at the copy, but only if the
                        // copy exists; a failed copy leaves uri null.
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    else {
                        // No row and no file means there is nothing to offer, so no chooser is
                        // started.
                        uri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        // ACTION_ATTACH_DATA lets the user pick an app that uses the image, for
                        // example as wallpaper; the mimeType extra repeats the type for receivers
                        // that read it from extras.
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grant read and write access to the Uri to the receiving app.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                        }
                        catch (ActivityNotFoundException ex3) {
                            // When no app can handle the chooser, DeviceUtil's own "set as" screen
                            // is used if it has one; otherwise the asset is written directly to
                            // WallpaperManager as in the old-device branch.
                            if (DeviceUtil.hasSetAsFallback()) {
                                DeviceUtil.showSetAsFallback(this);
                            }
                            else {
                                try {
                                    if (photoPath2 != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            try (InputStream inputStream = this.getResources().getAssets().open(photoPath2)) {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            }
                                            this.getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ex2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException ex4) {}
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(final int position) {
        try {
            final Intent intent = new Intent(this, Class.forName("com.mivorio.dev772101.app877330.Gallery180887_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        }
        catch (ClassNotFoundException ex) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery180887_activity_title);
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
        // Delegates to the shared helper with the "material" key.
        return Gallery180887.navHelper.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // The item id carries the adapter position and the group id the action, as set in
        // PhotoViewHolder.onCreateContextMenu: 1 sets a wallpaper, 3 shares, 2 is consumed without
        // action.
        final int itemId = menuItem.getItemId();
        // NO_POSITION (-1) means the item was no longer bound when the menu was built, so the
        // event goes to the superclass.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 3: {
                    if (Gallery180887.canShare) {
                        Intent chooser;
                        if (Gallery180887.canShare) {
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            final String photoPath = this.getPhotoPath(itemId);
                            if (photoPath != "") {
                                // The photo is shared through the app's FileAssetProvider content
                                // Uri with the asset path appended, so the receiving app reads it
                                // from the assets without a copy.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + photoPath));
                                chooser = Intent.createChooser(intent, this.getString(R.string.share_using));
                            }
                            else {
                                chooser = null;
                            }
                        }
                        else {
                            chooser = null;
                        }
                        if (chooser != null) {
                            this.startActivity(chooser);
                            return true;
                        }
                        // An empty path leaves chooser null; the break ends at the final return
                        // true, so the event is still consumed.
                        break;
                    }
                    break;
                }
                case 2: {
                    return true;
                }
                case 1: {
                    if (Gallery180887.canSetWallpaper) {
                        // Code 2 ties the permission answer to this action; selectedPosition
                        // carries the index to onRequestPermissionsResult.
                        this.permissionRequestCode = 2;
                        this.selectedPosition = itemId;
                        // Write access is needed because the copy goes to public external storage.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // A rationale dialog is shown when the system says the user denied the
                            // permission before; only its OK button goes on to request it.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = this.getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                                        // The positive case falls through into the empty negative
                                        // case, and declining requests nothing.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery180887.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery180887.this.permissionRequestCode);
                                            }
                                            case DialogInterface.BUTTON_NEGATIVE: {}
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                                return true;
                            }
                            // No rationale needed, so the permission is requested right away and
                            // the result arrives in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                            return true;
                        }
                        else {
                            // Permission already granted, so the wallpaper is set at once.
                            this.setWallpaper(this.selectedPosition);
                            return true;
                        }
                    }
                    break;
                }
            }
            // Any group handled above that has not already returned still consumes the event here.
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The chosen photo outlives a recreation while the permission request is open.
        if (bundle != null) {
            this.selectedPosition = bundle.getInt("WallpaperPosition");
        }
        // Registered for each creation and unregistered in onDestroy, so the receiver is live for
        // the activity's whole lifetime.
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        if (this.adSlot == -1) {
            this.adSlot = AdSlotResolver.resolve(this);
        }
        this.setToolbarTitle(R.string.Gallery180887_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter side, then the column count is rounded up
            // and the width shared evenly. For 1080x1920: min(360, 640) = 360, 1080 / 360 = 3 with
            // no remainder, so 3 columns of 360. For 1000x1920: 333, 1000 / 333 = 3 but 3.003 > 3,
            // so 4 columns of 250.
            this.thumbSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbSize;
            // The double comparison detects a remainder lost by integer division and adds a column
            // rather than leaving a gap.
            if (this.columnCount < (double) defaultDisplay.getWidth() / this.thumbSize) {
                ++this.columnCount;
            }
            this.thumbSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            // layoutMode is 1 from the constructor, so the grid case is the one taken.
            switch (this.layoutMode) {
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this, this.thumbSize, this);
            if (this.layoutMode == 1) {
                // Spacing is added only in grid mode, matching the layout manager chosen above.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Loaded once here and again from onDelayedAdLoad into the same container.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 2, the wallpaper request, is handled; a denial or an empty result array, as
        // when the request is cancelled, does nothing.
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setWallpaper(this.selectedPosition);
                    return;
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate so a pending wallpaper request survives a recreation.
        bundle.putInt("WallpaperPosition", this.selectedPosition);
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
     * Binds the names in photo_index_files to square thumbnails loaded through ImageCache.
     * Positions reported from here are used by the activity as indexes into photo_files, so both
     * arrays have to list the photos in the same order.
     */
    public static final class PhotoAdapter extends android.support.v7.widget.RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache;
        String[] photoFiles;
        Resources resources;
        private int thumbSize;
        int photoArrayId;
        private ItemClickListener clickListener;

        public PhotoAdapter(final Context context, final int thumbSize, final ItemClickListener clickListener) {
            this.imageCache = null;
            this.photoArrayId = R.array.Gallery180887_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder)viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // The view is tagged with the asset name while the image is requested; when the
                // cache returns a drawable at once it is shown and the tag cleared.
                final String assetName = "Gallery180887/gallery_877330_772101_180887/" + this.photoFiles[position];
                final ImageLoadTask imageLoadTask = new ImageLoadTask(photoViewHolder.thumbnail, assetName);
                photoViewHolder.thumbnail.setTag(assetName);
                final BitmapDrawable drawable = this.imageCache.getDrawable(assetName, imageLoadTask);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // Each holder gets the shared thumbnail size and the activity as click listener.
            return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false), this.thumbSize, this.clickListener);
        }

        /**
         * Holds one thumbnail view, forwards taps to the listener and builds the long-press menu
         * for its position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            private ItemClickListener clickListener;
            ImageView thumbnail;

            public PhotoViewHolder(final View view, final int thumbSize, final ItemClickListener clickListener) {
                super(view);
                this.thumbnail = null;
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // A context menu is attached only when at least one of its actions is available.
                if (Gallery180887.canSetWallpaper || Gallery180887.canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Width and height are both thumbSize, so every thumbnail is a square of the
                    // size computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.clickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while a layout is pending; the
                    // value is passed on unchanged.
                    this.clickListener.onItemClick(this.getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the item id and the group ids 1 and 3 match the cases in
                // onContextItemSelected.
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery180887.canSetWallpaper) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery180887.canShare) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Reacts to WALLPAPER_CHANGED only when this activity set the wallpaper directly, then clears
     * the flag so one change gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery180887.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery180887.this.wallpaperPending = false;
            }
        }
    }
}
