package com.dalvino.live2d.model;

import android.content.Context;

import com.dalvino.live2d.manager.Live2DManager;

import jp.telvifen.framework.ViewMatrix;

/**
 * What Live2DManager drives: the view that renders its models. DefaultRenderView on the viewer
 * and the desktop, WallpaperEngine on the wallpaper.
 */
public interface RenderView {
	void attachManager(Live2DManager manager, int mode);

	void initialize(Context context);

	void update();

	void draw();

	void resize(int width, int height);

	void bindRenderer();

	void resumeRendering();

	void pauseRendering();

	void startLipSync(Context context);

	ViewMatrix getViewMatrix();
}
