/*
 * Reports whether this device refuses a wallpaper, so callers can hide wallpaper actions. It reads
 * the application-wide MivorioApplication instance, which must exist before the first call.
 */
package com.mivorio.dev772101.app877330;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device allows.
 */
public final class DeviceCapabilities {

  private DeviceCapabilities() {
  }

  /**
   * True on devices that cannot take a wallpaper.
   */
  public static boolean isWallpaperRestricted() {
    // Older platforms have no way to tell, and take a wallpaper.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return false;
    }
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
    // A device with no wallpaper support, or one where setting a wallpaper is not allowed, counts
    // as restricted.
    return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
  }
}
