package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

/**
 * Stand-in for the GL wallpaper library's engine: it holds the renderer that the app sets. The GL
 * thread and EGL that call the renderer on the wallpaper's surface are the device's; under
 * Robolectric the caller playing the host drives the renderer's frames (getRenderer).
 */
public class m extends WallpaperService.Engine {

	private GLSurfaceView.Renderer renderer;

	public m(GLWallpaperService service) {
		service.super();
	}

	/** Sets the renderer that draws the wallpaper's frames. */
	public void a(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}
}
