/*
 * Exercises Gallery180876_Content under Robolectric, opened through an intent whose index_position
 * extra picks the first page shown. The helpers fetch a page's fragment view from the pager's
 * adapter and read its text. The tests check that titles and captions come from the string arrays
 * at the page's index. They check that the captions item hides and shows them on every live page
 * and keeps its state across recreation. They also check that sharing starts a chooser wrapping
 * ACTION_SEND, whose stream URI the provider serves with the asset's exact bytes, size and JPEG
 * type.
 */
package com.mivorio.dev772101.app877330;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest {

  private static ActivityController<Gallery180876_Content> open(int position) {
    Intent intent = new Intent().putExtra("index_position", position);
    return Robolectric.buildActivity(Gallery180876_Content.class, intent).setup();
  }

  private static View page(Gallery180876_Content detail, int position) {
    PhotoViewPager pager = detail.findViewById(R.id.pager);
    // instantiateItem hands back the fragment for that position; a page the pager has not built
    // may have no view yet, so the tests ask only for the current page or a neighbour.
    return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
  }

  private static String text(View page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Reads until read returns -1 and writes only the count just read, because the last chunk
    // seldom fills the 4096-byte buffer.
    for (int read; (read = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, read);
    }
    // The stream passed in is closed here, so callers must not use it again.
    in.close();
    return out.toByteArray();
  }

  @Test
  public void showsThePhotosTitleAndCaptionAndPagingShowsTheNext() {
    Gallery180876_Content detail = open(0).get();
    Resources res = detail.getResources();
    String[] titles = res.getStringArray(R.array.Gallery180876_photo_titles);
    String[] captions = res.getStringArray(R.array.Gallery180876_photo_captions);
    assertEquals(titles[0], text(page(detail, 0), R.id.photo_title));
    assertEquals(captions[0], text(page(detail, 0), R.id.photo_caption));

    ((PhotoViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1, false);
    // Idling runs the pager's pending work for the new page before page 1 is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(titles[1], text(page(detail, 1), R.id.photo_title));
    assertEquals(captions[1], text(page(detail, 1), R.id.photo_caption));
  }

  @Test
  public void captionsItemHidesAndShowsThemAndTheChoiceSurvivesRecreation() {
    ActivityController<Gallery180876_Content> controller = open(1);
    // Opening at position 1 shows captions, so visible is the starting state.
    assertEquals(View.VISIBLE, page(controller.get(), 1).findViewById(R.id.photo_captions).getVisibility());

    shadowOf(controller.get()).clickMenuItem(R.id.captions);
    assertEquals(View.GONE, page(controller.get(), 1).findViewById(R.id.photo_captions).getVisibility());
    // Pages built before the toggle follow it too.
    assertEquals(View.GONE, page(controller.get(), 0).findViewById(R.id.photo_captions).getVisibility());

    // After recreate, the restored fragments keep their arguments, which setCaptionsVisible
    // rewrote, so the rebuilt pages start hidden.
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, page(controller.get(), 1).findViewById(R.id.photo_captions).getVisibility());

    // A second click after recreation must show the captions again, so the rebuilt screen has to
    // know they are currently hidden.
    shadowOf(controller.get()).clickMenuItem(R.id.captions);
    assertEquals(View.VISIBLE, page(controller.get(), 1).findViewById(R.id.photo_captions).getVisibility());
  }

  @Test
  public void shareStartsASendChooserWhoseStreamTheProviderServes() throws IOException {
    Gallery180876_Content detail = open(2).get();
    shadowOf(detail).clickMenuItem(R.id.share);

    Intent chooser = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);

    // The path is the gallery folder, then its inner folder, then the file name at index 2, the
    // photo the screen opened on.
    String asset = "Gallery180876/gallery_877330_772101_180876/"
        + detail.getResources().getStringArray(R.array.Gallery180876_photo_files)[2];
    byte[] expected = readAll(detail.getAssets().open(asset));
    ContentResolver resolver = detail.getContentResolver();
    // getType, the _size query and the stream read are all answered by the provider for the URI
    // that the share intent carries.
    assertEquals("image/jpeg", resolver.getType(stream));
    Cursor cursor = resolver.query(stream, null, null, null, null);
    cursor.moveToFirst();
    // _size must equal the asset's full byte length, read as a long.
    assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex("_size")));
    assertArrayEquals(expected, readAll(resolver.openInputStream(stream)));
  }
}
