package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;

/**
 * Stand-in for the GL wallpaper library (not served by any registry): a WallpaperService whose
 * engines (m) hold the GL renderer the app sets. The app's service creates its own engine.
 */
public abstract class GLWallpaperService extends WallpaperService {
}
