// Stand-in for the ad network's slot lookup: no ad network is rebuilt, so no slot is resolved.
package com.mivorio.dev772101.app877330;

import android.app.Activity;

public final class AdSlotResolver {

  private AdSlotResolver() {
  }

  /**
   * The ad slot of this screen; 0, the first slot, as no ad network is here.
   */
  public static int resolve(Activity activity) {
    return 0;
  }
}
