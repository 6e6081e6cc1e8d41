// Stand-in for the ad network's settings: only the placement that the screens name.
package com.mivorio.dev772101.app877330;

public final class AdConfig {

  private AdConfig() {
  }

  public enum Placement {
    CONTENT
  }
}
