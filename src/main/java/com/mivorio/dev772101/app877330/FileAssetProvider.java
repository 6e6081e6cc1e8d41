/*
 * Serves files packed in the app's assets through a read-only content provider, where the URI path
 * without its leading slash is the asset path. onCreate fetches the AssetManager, and the read
 * methods share it. openAssetFile and openTypedAssetFile both return a descriptor for that asset.
 * query returns a single metadata row. insert, update and delete change nothing.
 */
package com.mivorio.dev772101.app877330;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A ContentProvider for an asset file.
 */
public class FileAssetProvider extends ContentProvider {

  private AssetManager assets;

  private static String fileNotFoundMessage(Uri uri) {
    // Builds the message for every FileNotFoundException thrown below, with the requested URI
    // filled into the string resource.
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // This file provider is read-only
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    // Every URI reports JPEG, whatever asset it names.
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // This file provider is read-only.
    return null;
  }

  @Override
  public boolean onCreate() {
    Context context = this.getContext();
    this.assets = context.getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode)
      throws FileNotFoundException {
    // The URI path minus its leading slash is the asset path, e.g. "/Gallery180876/x.jpg" becomes
    // "Gallery180876/x.jpg"; the authority is not part of it. A URI with no path has none.
    final String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
    // A URI with an empty path cannot name an asset, so it fails at once, the same way as an asset
    // that is not found.
    if (assetPath == null) {
      throw new FileNotFoundException(fileNotFoundMessage(uri));
    }

    try {
      return assets.openFd(assetPath);
    } catch (IOException e) {
      // An IOException from openFd, such as a missing asset, is rethrown as FileNotFoundException,
      // which is the only checked exception this method declares.
      throw new FileNotFoundException(fileNotFoundMessage(uri));
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
      throws FileNotFoundException {
    // Takes the same path as openAssetFile; the MIME filter and options are not used.
    final String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
    if (assetPath == null) {
      throw new FileNotFoundException(fileNotFoundMessage(uri));
    }

    try {
      return assets.openFd(assetPath);
    } catch (IOException e) {
      throw new FileNotFoundException(fileNotFoundMessage(uri));
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    final String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
    // A size of 0 means the asset could not be opened or is empty; either way the _size column is
    // left out below.
    long assetSize = 0;

    if (assetPath != null) {
      try {
        AssetFileDescriptor fd = assets.openFd(assetPath);
        if (fd != null) {
          assetSize = fd.getLength();
          try {
            // The descriptor is opened only to read its length, so it is closed straight away and
            // a failure to close is ignored.
            fd.close();
          } catch (IOException e) {
          }
        }
      } catch (IOException e) {
      }
    }

    final String[] columns = assetSize == 0 ?
        new String[]{"_display_name", "mime_type", "_data"} :
        new String[]{"_display_name", "_size", "mime_type", "_data"};
    MatrixCursor cursor = new MatrixCursor(columns);
    cursor.addRow(assetSize == 0 ?
        new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
        new Object[]{uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment()});
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    // no updatable values
    return 0;
  }

}
