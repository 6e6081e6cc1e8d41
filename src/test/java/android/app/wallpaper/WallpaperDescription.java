// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its method signatures, and
// SDK 35's android-all lacks it: this empty class lets that shadow load. Nothing calls it on SDK 35.
package android.app.wallpaper;

/**
 * Final and empty, so it can only be named, which is all the shadow needs.
 */
public final class WallpaperDescription {
}
