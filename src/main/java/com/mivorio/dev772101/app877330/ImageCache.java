/*
 * Holds decoded asset drawables in one process-wide LRU cache. On a miss, getDrawable starts the
 * caller's ImageLoadTask, whose callback later calls put, so the next request for that name finds
 * the drawable.
 */
package com.mivorio.dev772101.app877330;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One cache of decoded asset images for the whole app, keyed by asset name and sized in KB.
 */
public final class ImageCache {

  private static ImageCache instance;

  private final LruCache<String, BitmapDrawable> drawables;

  private ImageCache() {
    // An eighth of the heap, in KB.
    int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    drawables = new LruCache<String, BitmapDrawable>(cacheSize) {
      @Override
      protected int sizeOf(String assetName, BitmapDrawable drawable) {
        // Measured in KB to match the limit. Integer division counts a bitmap under 1 KB as 0.
        return drawable.getBitmap().getByteCount() / 1024;
      }
    };
  }

  /**
   * synchronized, so two threads can never both create an instance.
   */
  public static synchronized ImageCache getInstance(Context context) {
    if (instance == null) {
      instance = new ImageCache();
    }
    return instance;
  }

  /**
   * Returns the cached drawable, or null after starting task, which stores the image when it is
   * decoded.
   */
  public BitmapDrawable getDrawable(String assetName, ImageLoadTask task) {
    BitmapDrawable drawable = drawables.get(assetName);
    if (drawable == null && task != null) {
      task.start();
    }
    return drawable;
  }

  void put(String assetName, BitmapDrawable drawable) {
    drawables.put(assetName, drawable);
  }
}
