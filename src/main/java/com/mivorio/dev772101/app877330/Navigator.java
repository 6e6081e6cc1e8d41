/*
 * Passes the intent straight to the given activity's startActivity and adds no flags or checks of
 * its own.
 */
package com.mivorio.dev772101.app877330;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that a screen opens.
 */
public final class Navigator {

  private Navigator() {
  }

  public static void startActivity(Activity activity, Intent intent) {
    activity.startActivity(intent);
  }
}
