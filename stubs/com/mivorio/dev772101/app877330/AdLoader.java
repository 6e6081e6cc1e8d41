// Stand-in for the ad network's loader: no ad network is rebuilt here, so no ad is fetched or
// shown; the screens' ad layouts stay empty.
package com.mivorio.dev772101.app877330;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

  private AdLoader() {
  }

  public static void loadAd(Activity activity, LinearLayout layout) {
    loadAd(activity, layout, AdConfig.Placement.CONTENT);
  }

  public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    // No ad network: nothing to load.
  }
}
