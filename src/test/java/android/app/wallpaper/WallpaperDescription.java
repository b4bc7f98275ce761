package android.app.wallpaper;

/** Empty host-side class that Robolectric's ShadowWallpaperManager names; SDK 35 has none. */
public final class WallpaperDescription
{
}
