/*
 * Checks how the provider registered for this authority answers a content URI for an asset that
 * does not exist. Opening it must throw FileNotFoundException, and a query on it must give a
 * cursor without a _size column.
 */
package com.mivorio.dev772101.app877330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

  @Test
  public void anUnknownAssetIsNotFoundAndHasNoSize() {
    Application application = RuntimeEnvironment.getApplication();
    Uri unknown = Uri.parse("content://com.mivorio.dev772101.app877330.provider.FileAssetProvider/Gallery180876/missing.jpg");
    try {
      application.getContentResolver().openAssetFileDescriptor(unknown, "r");
      fail("opened an asset that does not exist");
    } catch (FileNotFoundException e) {
      // The message must equal unable_to_open_file formatted with the URI, so changing that
      // string's format arguments breaks this.
      assertEquals(application.getString(R.string.unable_to_open_file, unknown), e.getMessage());
    }
    Cursor cursor = application.getContentResolver().query(unknown, null, null, null, null);
    // getColumnIndex gives -1 for an absent column; the query must still return a non-null cursor,
    // or this line throws.
    assertEquals(-1, cursor.getColumnIndex("_size"));
  }
}
