package com.dalvino.live2d.model;

import android.opengl.GLSurfaceView;

import com.dalvino.live2d.manager.Live2DManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.utils.android.SimpleImage;

/**
 * The GL renderer of the wallpaper engine and of DefaultRenderView. Each frame the manager
 * applies what is pending and updates its view, then the background and the models are drawn
 * through the view matrix, and a requested screenshot is taken.
 */
public final class WallpaperRenderer implements GLSurfaceView.Renderer {
   private final Live2DManager manager;

   public WallpaperRenderer(Live2DManager manager) {
      this.manager = manager;
   }

   @Override
   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // transparent where nothing is drawn, for the desktop and the camera preview
      gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      gl.glDisable(GL10.GL_DITHER);
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glDisable(GL10.GL_CULL_FACE);
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
   }

   /**
    * The screen runs from -1 to 1 across the width and keeps the same scale upward, as the
    * Live2DView maps touches.
    */
   @Override
   public final void onSurfaceChanged(GL10 gl, int width, int height) {
      this.manager.onSurfaceChanged(width, height);
      gl.glViewport(0, 0, width, height);
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
      float aspect = (float)height / width;
      gl.glOrthof(-1.0F, 1.0F, -aspect, aspect, 0.5F, -0.5F);
   }

   @Override
   public final void onDrawFrame(GL10 gl) {
      this.manager.onDrawFrame(gl);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
      gl.glPushMatrix();
      gl.glMultMatrixf(this.manager.getLive2DMatrix().getArray(), 0);
      SimpleImage background = this.manager.getBackground();
      if(background != null) {
         background.draw(gl);
      }

      for(int index = 0; index < this.manager.getModelCount(); ++index) {
         Live2DModel model = this.manager.getModel(index);
         model.update();
         model.draw(gl);
      }

      gl.glPopMatrix();
      this.manager.takeScreenshot(gl);
   }
}
