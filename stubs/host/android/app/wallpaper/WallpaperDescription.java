// Host part: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods, and SDK 35's
// android-all lacks it, so WallpaperManager could not even be loaded under SDK 35 without this empty stand-in.
package android.app.wallpaper;

public final class WallpaperDescription {
}
