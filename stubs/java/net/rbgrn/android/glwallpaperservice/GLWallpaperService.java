package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

/**
 * Stand-in for the GL wallpaper library (not served by any registry): a WallpaperService whose
 * engines (GLEngine) hold the GL renderer the app sets. The app's service creates its own engine.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * The library's engine: it holds the renderer that the app sets. The GL thread and EGL that
	 * call the renderer on the wallpaper's surface are the device's; under Robolectric the caller
	 * playing the host drives the renderer's frames (getRenderer).
	 */
	public class GLEngine extends Engine {

		private GLSurfaceView.Renderer renderer;

		/** Sets the renderer that draws the wallpaper's frames. */
		public void setRenderer(GLSurfaceView.Renderer renderer) {
			this.renderer = renderer;
		}

		public GLSurfaceView.Renderer getRenderer() {
			return renderer;
		}
	}
}
