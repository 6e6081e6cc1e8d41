/*
 * Drives the Gallery180876 index screen under Robolectric. One test checks that the recycler holds
 * one child per photo_files entry and that each thumbnail ends as a 96 px wide ARGB_8888 bitmap.
 * Another taps the third child and follows the started intent into the detail screen. The last
 * sends home and checks that Up opens the launcher with CLEAR_TOP and finishes the gallery.
 * awaitThumbnail polls because thumbnails arrive asynchronously.
 */
package com.mivorio.dev772101.app877330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

  private static BitmapDrawable awaitThumbnail(ImageView thumbnail) throws InterruptedException {
    // Glide decodes on its own threads and delivers on the main looper.
    for (int i = 0; i < 100 && !(thumbnail.getDrawable() instanceof BitmapDrawable); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // On timeout a null drawable passes the cast and fails the caller's assertNotNull, while a
    // drawable that is not a BitmapDrawable makes the cast throw ClassCastException.
    return (BitmapDrawable) thumbnail.getDrawable();
  }

  @Test
  public void showsOneThumbnailPerPhotoLoadedFromItsAsset() throws InterruptedException {
    Gallery180876 gallery = Robolectric.buildActivity(Gallery180876.class).setup().get();
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // This counts child views, so it holds only while every photo's row is laid out at once; a
    // list longer than the screen would have fewer children than entries.
    assertEquals(gallery.getResources().getStringArray(R.array.Gallery180876_photo_files).length, recycler.getChildCount());
    for (int i = 0; i < recycler.getChildCount(); i++) {
      ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
      BitmapDrawable drawable = awaitThumbnail(thumbnail);
      assertNotNull("thumbnail " + i, drawable);
      // The thumbnail assets are 96 px square, the photos 320x240.
      assertEquals(96, drawable.getBitmap().getWidth());
      // GlideConfiguration's decode format.
      assertEquals(Bitmap.Config.ARGB_8888, drawable.getBitmap().getConfig());
    }
  }

  @Test
  public void thumbnailTapOpensTheDetailScreenAtThatPhoto() {
    Gallery180876 gallery = Robolectric.buildActivity(Gallery180876.class).setup().get();
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // Child 2 is the third photo, so the detail screen must open at pager item 2, which means the
    // index has to pass the position through its intent.
    recycler.getChildAt(2).performClick();

    Intent opened = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery180876_Content.class.getName(), opened.getComponent().getClassName());
    // Building the detail screen from the captured intent checks that the extra the index added
    // really reaches the pager.
    Gallery180876_Content detail = Robolectric.buildActivity(Gallery180876_Content.class, opened).setup().get();
    assertEquals(2, ((PhotoViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
  }

  @Test
  public void upReturnsToTheLauncher() {
    Gallery180876 gallery = Robolectric.buildActivity(Gallery180876.class).setup().get();
    // A home item takes the Up branch of MivorioActivity.onOptionsItemSelected, so
    // LauncherActivity must be the first loadable name in Gallery180876's parent list.
    gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

    Intent opened = shadowOf(gallery).getNextStartedActivity();
    assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
    assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    // isFinishing confirms that finish ran after startActivity.
    assertTrue(gallery.isFinishing());
  }
}
