// Stand-in for the host (Robolectric 4.18.1 on SDK 35): its WallpaperManager shadow declares fields of this
// Android 16 type, which the SDK 35 framework jar lacks, so WallpaperManager could not load at all without it.
package android.app.wallpaper;

/** Only named by the wallpaper shadow's fields; the SDK 35 framework never creates one. */
public final class WallpaperDescription {
}
