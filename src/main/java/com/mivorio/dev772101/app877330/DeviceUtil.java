/*
 * Asks the package manager whether any activity can set an image as wallpaper, either through the
 * "set as" action or through the platform wallpaper picker, and starts that picker. Both checks go
 * through isHandled, which uses the application instance rather than a caller's context.
 */
package com.mivorio.dev772101.app877330;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Which apps on this device take a photo to set as wallpaper.
 */
public final class DeviceUtil {

  private DeviceUtil() {
  }

  /**
   * True when an app takes ACTION_ATTACH_DATA for an image ("set as").
   */
  public static boolean isSetAsSupported() {
    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
    setAs.setType("image/*");
    return isHandled(setAs);
  }

  /**
   * True when an app takes ACTION_SET_WALLPAPER, the fallback when the "set as" chooser can't start.
   */
  public static boolean hasSetAsFallback() {
    return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  /**
   * Starts the wallpaper picker.
   */
  public static void showSetAsFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  private static boolean isHandled(Intent intent) {
    PackageManager packageManager = MivorioApplication.getInstance().getPackageManager();
    // With flags 0 the query is not limited to default-category activities, so any one matching
    // activity makes the result true.
    return !packageManager.queryIntentActivities(intent, 0).isEmpty();
  }
}
