/*
 * Shows the gallery's photos as thumbnails in a RecyclerView and opens a detail activity when one
 * is tapped. A long press opens a context menu whose item id is the adapter position and whose
 * group id picks the action: 1 sets the photo as wallpaper, 3 shares it. Wallpaper first needs
 * write-storage permission, and the chosen position waits in pendingPosition, which is kept across
 * recreation. setWallpaper then copies the asset into public Pictures, looks it up in MediaStore
 * and starts a set-as chooser, or falls back to WallpaperManager. The wallpaperPending flag is
 * shared with WallpaperReceiver so that a direct set is confirmed once.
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
 * Displays a grid of photo thumbnails, opens a new activity on
 * selection showing the selected photo.
 */
public class Gallery180876 extends MivorioActivity
    implements ItemClickListener {

  // Enable or disable sharing of photos
  private static boolean shareEnabled = true;

  // Enable or disable setting photos as wallpaper
  private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

  /**
   * Shared by every instance; only isParentReachable uses it.
   */
  private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

  PhotoAdapter adapter;
  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;
  /**
   * -1 means no slot has been resolved yet; onCreate resolves it only while it is still -1.
   */
  int adSlot = -1;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  private int itemSize = 0;
  private int spanCount = 0;
  /**
   * Fixed at 1, so onCreate always builds the grid layout and its spacing decoration.
   */
  private int layoutMode = 1; // 0 = List, 1 = Grid
  /**
   * Position of the photo waiting for the storage permission; onSaveInstanceState saves it and
   * onCreate restores it.
   */
  private int pendingPosition;
  /**
   * True only between a direct WallpaperManager.setStream call and either the change broadcast or
   * a failure.
   */
  private boolean wallpaperPending = false;
  private int selectedIndex = -1;

  /**
   * Set to 2 before each request, which routes the result to case 2 of onRequestPermissionsResult.
   */
  int permissionRequestCode;

  private Uri saveImageToGallery(int position, boolean wallpaper) {
    String photoPath = this.getPhotoPath(position);
    if (photoPath != "") {
      Uri asset = Uri.parse(photoPath);
      Uri fileUri = null;
      if (asset != null) {
        String photoFile = asset.getLastPathSegment();
        // A photo file name with no "." gives no extension.
        String fileExt = photoFile.contains(".") ? photoFile.substring(photoFile.lastIndexOf(".")) : "";
        String fileName;
        if (wallpaper) {
          if (photoFile == null || "".equals(photoFile)) {
            fileExt = ".jpg";
          } else {
            fileExt = photoFile.contains(".") ? photoFile.substring(photoFile.lastIndexOf(".")) : "";
          }
          fileName = "wallpaper";
        } else {
          if (photoFile == null || "".equals(photoFile)) {
            fileName = "image";
            fileExt = ".jpg";
          } else {
            fileName = photoFile;
          }
        }
        File pictureDirectory;
        File imageFile = null;
        String pictureUriString = null;
        // API 8 and later ask the platform for the public Pictures directory; older builds build
        // the same path by hand from external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Antibiotic Flashcards");
        } else {
          pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Antibiotic Flashcards");
        }
        if (!pictureDirectory.exists()) {
          // Creates the folder together with any missing parents.
          pictureDirectory.mkdirs();
        }
        String newImagePath = pictureDirectory.getAbsolutePath();
        if (newImagePath != null) {
          pictureUriString = uniqueFilePath(newImagePath, fileName, fileExt);
        }
        if (pictureUriString != null) {
          fileUri = Uri.parse(pictureUriString);
          if (fileUri != null) {
            imageFile = new File(fileUri.getPath());
          }
        }
        if (imageFile != null) {
          try {
            // photoPath is relative to the assets root, just as getPhotoPath builds it.
            AssetFileDescriptor af = getResources().getAssets().openFd(photoPath);
            copyAssetToFile(af, imageFile);
            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

          } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written copy so that a later call can use the same name.
            imageFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return fileUri;
      }
    }
    return null;
  }

  private static String uniqueFilePath(String absolutePath, String baseName, String fileExt) {
    int count = 0;
    String name = baseName + fileExt;
    File f = new File(absolutePath, name);
    while (f.exists()) {
      count++;
      name = baseName + count + fileExt;
      f = new File(absolutePath, name);
    }
    return "file://" + absolutePath + File.separator + name;
  }

  /**
   * Copies the asset in 8 KB chunks and closes both streams in finally. Each IOException is
   * printed and then rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(src.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dst));
      // Read from the InputStream and write out
      // to the FileOutputStream.
      int read;
      // read returns -1 at end of stream; the last chunk may be shorter than the buffer, so only
      // read bytes are written.
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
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

  /**
   * Maps a position to its full-size asset path; for example, the entry "a.jpg" gives
   * "Gallery180876/gallery_877330_772101_180876/a.jpg". An empty entry gives "". The position
   * comes from the thumbnail array, so both arrays must list the photos in the same order.
   */
  private String getPhotoPath(int position) {
    final Resources resources = getResources();
    final String[] fileNames = resources.getStringArray(R.array.Gallery180876_photo_files);

    if (!"".equals(fileNames[position])) {
      return "Gallery180876/" + "gallery_877330_772101_180876/" + fileNames[position];
    }
    return "";
  }

  @SuppressWarnings("deprecation")
  private void setWallpaper(int position) {
    if (wallpaperEnabled == true) {
      // The chooser route runs on API 9 and later, or when DeviceUtil.isSetAsSupported() is true;
      // otherwise the else branch sets the wallpaper straight from the asset.
      if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) || DeviceUtil.isSetAsSupported()) {
        if (wallpaperEnabled == true) {
          String photoPath = this.getPhotoPath(position);
          if (photoPath != "") {
            // wallpaperEnabled is true here, so the copy is saved under the "wallpaper" base name.
            Uri assetUri = saveImageToGallery(position, wallpaperEnabled);
            File file = new File(assetUri.getPath());
            String absolutePath = file.getAbsolutePath();
            // Finds the MediaStore row whose DATA column equals the saved file's absolute path.
            Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{absolutePath}, null
            );
            Uri contentUri = null;
            // An existing row is reused; if there is none but the file exists, a new row is
            // inserted. If neither applies, contentUri stays null and nothing more happens.
            if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, absolutePath);
              contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
              cursor.close();
            }
            if (contentUri != null) {
              // ACTION_ATTACH_DATA with a content Uri lets the user choose an app to use the
              // image. The grant flags pass URI access on to whichever app is picked.
              Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
              setAs.setDataAndType(contentUri, "image/*");
              setAs.putExtra("mimeType", "image/*");
              setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
              // Needed so the chooser can start as a new task.
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getActivityTitleForAnalytics();
              try {
                startActivity(chooser);
              } catch (ActivityNotFoundException e) {
                if (DeviceUtil.hasSetAsFallback()) {
                  DeviceUtil.showSetAsFallback(this);
                  return;
                }
                // No activity can handle the chooser, set the wallpaper directly
                try {
                  if (photoPath != "") {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast that follows shows
                    // the success toast; an IOException clears it again.
                    this.wallpaperPending = true;
                    // try-with-resources closes the asset stream even if setStream throws.
                    try (InputStream is = getResources().getAssets().open(photoPath)) {
                      WallpaperManager.getInstance(this).setStream(is);
                    }
                    getActivityTitleForAnalytics();
                  }
                } catch (IOException ex) {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                } catch (NullPointerException npe) {
                  // Don't Crash, not much we can do
                }
              }
            }
          }
        }
      } else {
        // Set the wallpaper directly on older platforms.
        try {
          String photoPath = this.getPhotoPath(position);
          if (photoPath != "") {
            // Same direct route and flag handling as the fallback inside the chooser branch above.
            this.wallpaperPending = true;
            try (InputStream is = getResources().getAssets().open(photoPath)) {
              WallpaperManager.getInstance(this).setStream(is);
            }
            getActivityTitleForAnalytics();
          }
        } catch (IOException ex) {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  // Called when a thumbnail is clicked
  @Override
  public final void onItemClick(int position) {
    // Resolves the detail activity by its class name and passes the tapped position as
    // "index_position". CLEAR_TOP reuses an existing instance of that activity in the task. If the
    // class is absent, the tap does nothing.
    Intent intent;
    try {
      String className = "com.mivorio.dev772101.app877330.Gallery180876_Content";
      Class activityClass = Class.forName(className);
      intent = new Intent(this, activityClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      Navigator.startActivity(this, intent);
    } catch (ClassNotFoundException e) {
      // Generated class is missing, ignore
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return this.getString(R.string.Gallery180876_activity_title);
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
    // Delegates to the shared helper, passing "material".
    return activityHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @SuppressWarnings("deprecation")
  @Override
  // When a thumbnail is long pressed, a context dialog will be shown asking the user what they
  // Would like to do with the photo. These options are share or set as wallpaper.
  public boolean onContextItemSelected(MenuItem item) {
    // The item id holds the position of the selected photo.
    int position = item.getItemId();
    // NO_POSITION (-1) means the holder had no adapter position when the menu was built, so there
    // is no photo to act on.
    if (position == RecyclerView.NO_POSITION)
      return super.onContextItemSelected(item);
    // Group ids match the ones onCreateContextMenu adds: 1 is wallpaper and 3 is share. Group 2 is
    // consumed with no action.
    switch (item.getGroupId()) {
      default:
        return super.onContextItemSelected(item);

      case 1:
        if (wallpaperEnabled == true) {
          permissionRequestCode = 2;
          // Stored before any permission request so that onRequestPermissionsResult, even after a
          // recreation, knows which photo to use.
          pendingPosition = position;
          if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED)) {
            // After an earlier denial, a dialog explains the request first. OK asks for the
            // permission and Cancel drops it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              String messageText = getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                      ActivityCompat.requestPermissions(
                          Gallery180876.this,
                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          permissionRequestCode
                      );
                      break;

                    case DialogInterface.BUTTON_NEGATIVE:
                      // Do Nothing
                      break;
                  }
                }
              };
              new android.support.v7.app.AlertDialog.Builder(this).setMessage(messageText).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
              return true;

            } else {
              ActivityCompat.requestPermissions(
                  this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  permissionRequestCode
              );
              return true;
            }
          } else {
            // Permission is already granted, so the wallpaper is set straight away.
            setWallpaper(pendingPosition);
          }
        }
        // The item counts as handled even when wallpaper is disabled.
        return true;

      case 2:
        // Do nothing
        return true;

      case 3:
        if (shareEnabled == true) {
          Intent shareIntent = null;
          if (shareEnabled == true) {
            Intent sender = new Intent(Intent.ACTION_SEND);
            sender.setType("image/jpeg");
            String photoPath = this.getPhotoPath(position);
            if (photoPath != "") {
              sender.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/" + photoPath));
              shareIntent = Intent.createChooser(sender, this.getString(R.string.share_using));
            }
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        return true;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The chosen photo outlives a recreation while the permission request is open.
    if (savedInstanceState != null) {
      pendingPosition = savedInstanceState.getInt("WallpaperPosition");
    }

    // set the broadcast receiver to listen for wallpaper change broadcasts
    final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy, so the receiver is live for the activity's
    // whole lifetime.
    this.registerReceiver(wallpaperReceiver, filter);

    if (adSlot == -1) {
      adSlot = AdSlotResolver.resolve(this);
    }
    setToolbarTitle(R.string.Gallery180876_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {
      final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      final Display display = wm.getDefaultDisplay();

      // Calculate ideal span width within maximum and minimum values
      final int PHOTO_SIZE_FACTOR = 3; // 3 across for a size of 1/3 screen
      // Starts from a third of the shorter screen side, then adds a column if that leaves a gap
      // and shrinks items to fill the width. On 1080x1920: min(360,640)=360, 1080/360=3 with no
      // gap, so itemSize=360. On 1920x1080: 360, 1920/360=5 leaves a gap (5<5.33), so spanCount=6
      // and itemSize=1920/6=320.
      itemSize = Math.min(display.getWidth() / PHOTO_SIZE_FACTOR, display.getHeight() / PHOTO_SIZE_FACTOR);
      spanCount = display.getWidth() / itemSize;
      if (spanCount < (double) display.getWidth() / itemSize) // Make sure to go across the screen
        spanCount++;
      // Recomputed so that spanCount squares span the width, give or take integer-division
      // leftovers.
      itemSize = display.getWidth() / spanCount;

      // Recycler view performance
      recyclerView.setHasFixedSize(true);

      // Create layout manager for the recycler view
      switch (layoutMode) {
        case 0: // List mode
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1: // Grid mode
          layoutManager = new GridLayoutManager(this, spanCount);
          break;
        default: // Default to list mode
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);

      // Create an adapter sized to fit the view size determined above
      adapter = new PhotoAdapter(this, itemSize, this);

      // Add the grid decoration
      if (layoutMode == 1) {
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }

      // Bind the adapter to the recycler view
      recyclerView.setAdapter(adapter);

    }

    final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
    // Loads the ad into the content ad layout; onDelayedAdLoad repeats this for the same layout.
    AdLoader.loadAd(this, layout);

  }

  @SuppressWarnings("all")
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, layout);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @SuppressWarnings("all")
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
    switch (requestCode) {
      case 2: // Write storage permission result
        // A cancelled request can arrive with empty grantResults, which counts as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(pendingPosition);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, grantedPermissions, grantResults);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same key onCreate reads, so a recreation during a permission request keeps the
    // chosen photo.
    outState.putInt("WallpaperPosition", pendingPosition);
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
    setContentView(R.layout.photo_index_main);
  }

  // This BroadcastReceiver listens for broadcasts that the wallpaper has
  // been changed.
  private final class WallpaperReceiver extends BroadcastReceiver {

    private WallpaperReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Toasts only for changes this activity made directly. The chooser route never sets the
      // flag, so changes made through another app show nothing here.
      if (Gallery180876.this.wallpaperPending) {
        Toast.makeText(
            context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
            .show();
        Gallery180876.this.wallpaperPending = false;
      }
    }
  }

  /**
   * Provides photo thumbnail views to the RecyclerView.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    Resources resources;
    String[] photoFiles;
    /**
     * The thumbnail list; full-size paths come from a separate array through getPhotoPath.
     */
    int photoArrayId = R.array.Gallery180876_photo_index_files;
    private ItemClickListener clickListener;
    private ImageCache imageCache = null;
    private int itemSize;

    public PhotoAdapter(Context context, int photoSize, ItemClickListener clickListener) {
      this.inflater = LayoutInflater.from(context);
      this.imageCache = ImageCache.getInstance(context);
      this.resources = context.getResources();
      photoFiles = resources.getStringArray(photoArrayId);
      itemSize = photoSize;
      this.clickListener = clickListener;
    }

    // Return the size of your dateset (invoked by the layout manager)
    @Override
    public final int getItemCount() {
      // One item for each entry in the thumbnail array.
      return photoFiles.length;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public final void onBindViewHolder(RecyclerView. ViewHolder holder, int position) {
      // - get element from your dataset at this position
      // - replace the contents of the view with that element
      PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
      if ((photoHolder != null) && (photoHolder.thumbnail != null)) {
        String assetName = "Gallery180876/" + "gallery_877330_772101_180876/" + photoFiles[position];
        ImageLoadTask imageLoadTask = new ImageLoadTask(photoHolder.thumbnail, assetName);
        // The tag records which asset the view now expects and is cleared once a cached drawable
        // is set. When the cache returns null, the view keeps its tag and its current image.
        photoHolder.thumbnail.setTag(assetName);
        BitmapDrawable drawable = imageCache.getDrawable(assetName, imageLoadTask);
        if (drawable != null) {
          photoHolder.thumbnail.setImageDrawable(drawable);
          photoHolder.thumbnail.setTag(null);
        }
      }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // create a new view
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);

      return new PhotoViewHolder(itemView, itemSize, this.clickListener);
    }

    /**
     * Custom ViewHolder for a thumbnail.
     */
    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private ItemClickListener clickListener;

      public PhotoViewHolder(View itemView, int photoSize, ItemClickListener listener) {
        super(itemView);
        clickListener = listener;
        itemView.setOnClickListener(this);

        // Only offer a context menu when it has an action to show
        if ((wallpaperEnabled == true) || (shareEnabled == true)) {
          itemView.setOnCreateContextMenuListener(this);
        }
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Every thumbnail is a photoSize by photoSize square, the itemSize computed in onCreate.
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoSize, photoSize);
          thumbnail.setLayoutParams(layoutParams);
        }
      }

      @Override
      public final void onClick(View v) {
        if (clickListener != null) {
          // May be NO_POSITION (-1) during a layout change; it is passed on unchanged.
          final int position = this.getAdapterPosition();
          clickListener.onItemClick(position);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Get the position from the holder
        int position = this.getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled == true) {
          // The item id carries the position and the group id picks the action, matching the
          // switch in onContextItemSelected.
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled == true) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }

  }

}
