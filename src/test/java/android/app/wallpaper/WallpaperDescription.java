// Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
// method signatures, which SDK 35 lacks; with it missing, the shadow cannot load at all.
package android.app.wallpaper;

/**
 * No members are needed; only the class name must resolve when the shadow loads.
 */
public final class WallpaperDescription {
}
