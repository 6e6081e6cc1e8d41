package com.mivorio.dev772101.app877330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

  private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  private static File savedCopy(String name) {
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // The tests look for the app's copies in this folder, expecting wallpaper.jpg first and then
    // wallpaper1.jpg for a second copy.
    return new File(new File(pictures, "Antibiotic Flashcards"), name);
  }

  /**
   * Robolectric's own media provider refuses the _data column that this app's MediaStore insert
   * gives; this one stands in for a device's, which takes it.
   */
  public static final class MediaProvider extends ContentProvider {
    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // Every insert succeeds with id 1 appended, so the images URI becomes that URI plus /1,
      // which keeps the app's data URI under EXTERNAL_CONTENT_URI.
      return ContentUris.withAppendedId(uri, 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      // Every query gives a null cursor; these tests read only what insert returns.
      return null;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }
  }

  @Before
  public void standInForTheMediaProvider() {
    // Registered under MediaStore's authority before each test, so resolver calls on MediaStore
    // URIs reach MediaProvider instead of Robolectric's own provider.
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
  }

  private static Gallery180876_Content openSecondPhoto() {
    Intent intent = new Intent().putExtra("index_position", 1);
    return Robolectric.buildActivity(Gallery180876_Content.class, intent).setup().get();
  }

  @Test
  public void withThePermissionCopiesThePhotoAndStartsTheAttachDataChooser() {
    Application application = RuntimeEnvironment.getApplication();
    // Granted before the activity is built, so the screen's permission check passes and the copy
    // runs straight from the menu click.
    shadowOf(application).grantPermissions(WRITE);
    Gallery180876_Content detail = openSecondPhoto();
    shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);

    // No looper is idled before this check, so the copy must be finished by the time clickMenuItem
    // returns.
    assertTrue(savedCopy("wallpaper.jpg").exists());
    Intent chooser = shadowOf(detail).getNextStartedActivity();
    Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
    assertEquals(ContentResolver.SCHEME_CONTENT, setAs.getData().getScheme());
    // The data must be the URI that MediaProvider.insert returned, the MediaStore images URI with
    // an id appended, and not a file URI.
    assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

    // A second copy is numbered rather than overwriting the first.
    shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
    // The first click's copy is still present, so the app has to choose the next free name.
    assertTrue(savedCopy("wallpaper1.jpg").exists());
  }

  @Test
  public void withoutThePermissionRequestsItAndADenialDoesNothing() {
    Gallery180876_Content detail = openSecondPhoto();
    shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);

    ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
    // The click only asks for the permission; nothing is copied until a result arrives.
    assertEquals(WRITE, request.requestedPermissions[0]);
    // The request itself is recorded as a started activity.
    shadowOf(detail).clearNextStartedActivities();

    // The result is delivered directly with the recorded request code, as the system would deliver
    // it after the user denies.
    detail.onRequestPermissionsResult(request.requestCode, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
    assertFalse(savedCopy("wallpaper.jpg").exists());
    // Null shows that no chooser was started after the queue was cleared above.
    assertNull(shadowOf(detail).getNextStartedActivity());
  }

  @Test
  public void withNoChooserSetsTheWallpaperFromTheAssetAndToastsOnTheChange() {
    Application application = RuntimeEnvironment.getApplication();
    shadowOf(application).grantPermissions(WRITE);
    // Nothing here answers the chooser, so starting it throws ActivityNotFoundException.
    shadowOf(application).checkActivities(true);
    Gallery180876_Content detail = openSecondPhoto();
    shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);

    // With the chooser failing, the app sets the system wallpaper itself, which the
    // WallpaperManager shadow records as a bitmap under FLAG_SYSTEM.
    assertNotNull(shadowOf(WallpaperManager.getInstance(application)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    // The test sends ACTION_WALLPAPER_CHANGED itself and idles the looper to deliver it, and
    // checks for the toast only after the app's receiver has had it.
    application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(application.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void gridLongPressAfterADenialExplainsAndTheGrantSetsTheChosenPhotoEvenAfterRecreation() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // This makes shouldShowRequestPermissionRationale return true, so the app must show its
    // explanation dialog before it requests the permission.
    shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
    ActivityController<Gallery180891> controller = Robolectric.buildActivity(Gallery180891.class).setup();
    RecyclerView recycler = controller.get().findViewById(R.id.recycler);
    ContextMenuBuilder menu = new ContextMenuBuilder(controller.get());
    // Fills the builder with the menu that a long press on child 2, the third photo, would
    // produce, without simulating the press itself.
    recycler.getChildAt(2).createContextMenu(menu);
    // Item 0 is the wallpaper entry, as the title check below confirms.
    MenuItem wallpaper = menu.getItem(0);
    assertEquals(application.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
    controller.get().onContextItemSelected(wallpaper);

    AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
    // The positive button must lead to the permission request, and idling runs anything the click
    // posted.
    rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
    assertEquals(WRITE, request.requestedPermissions[0]);

    // The screen is rebuilt, say by a rotation, before the user grants.
    controller.recreate();
    shadowOf(application).grantPermissions(WRITE);
    // The rebuilt activity must still know which photo was chosen, because the byte comparison
    // below fails if any other photo is saved.
    controller.get().onRequestPermissionsResult(request.requestCode, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});

    // Index 2 in photo_files matches child 2 chosen from the grid.
    String photo = "Gallery180891/gallery_877330_772101_180891/"
        + application.getResources().getStringArray(R.array.Gallery180891_photo_files)[2];
    try (InputStream asset = application.getAssets().open(photo)) {
      // The saved copy must match the asset byte for byte, so the app has to copy the file
      // unchanged rather than re-encode it.
      assertTrue(Arrays.equals(asset.readAllBytes(), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath())));
    }
  }
}
