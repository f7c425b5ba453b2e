package android.app.wallpaper;

/**
 * The host's part: Robolectric 4.18.1's wallpaper shadow names this class of SDK 36 in its fields and
 * methods, and android-all 15 has none, so WallpaperManager could not load under SDK 35. The shadow
 * only needs the class to exist.
 */
public final class WallpaperDescription {
}
