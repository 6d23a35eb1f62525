package com.dalvino.live2d.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.dalvino.live2d.manager.Live2DManager;
import com.dalvino.live2d.manager.Live2DView;

import jp.telvifen.framework.ViewMatrix;

/**
 * The GL view of the viewer (mode 0, 3 in camera mode) and of the desktop overlay (mode 2). The
 * renderer the wallpaper uses draws the background and the models of the manager; touches go to a
 * Live2DView, as on the wallpaper. The surface is translucent, so the camera preview and the
 * desktop show where nothing is drawn.
 */
public final class DefaultRenderView extends GLSurfaceView implements RenderView {
   private Live2DView view;
   private WallpaperRenderer renderer;

   public DefaultRenderView(Context context) {
      super(context);
   }

   @Override
   public final void attachManager(Live2DManager manager, int mode) {
      this.renderer = new WallpaperRenderer(manager);
      this.view = new Live2DView();
      this.view.init(this.getContext(), manager, mode);
   }

   @Override
   public final void initialize(Context context) {
      this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
      this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
      this.setZOrderMediaOverlay(true);
      this.bindRenderer();
   }

   @Override
   public final void bindRenderer() {
      this.setRenderer(this.renderer);
      this.view.setRenderer(this.renderer);
   }

   @Override
   public final void update() {
      this.view.update();
   }

   @Override
   public final void draw() {
      this.requestRender();
   }

   @Override
   public final void resize(int width, int height) {
      this.view.resize(width, height);
   }

   /**
    * The accelerometer feeds the tilt and the shake only while the view renders.
    */
   @Override
   public final void resumeRendering() {
      this.onResume();
      SensorManager sensorManager = (SensorManager)this.getContext().getSystemService(Context.SENSOR_SERVICE);
      Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if(accelerometer != null) {
         sensorManager.registerListener(this.view, accelerometer, SensorManager.SENSOR_DELAY_GAME);
      }
   }

   @Override
   public final void pauseRendering() {
      this.onPause();
      ((SensorManager)this.getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this.view);
   }

   @Override
   public final void startLipSync(Context context) {
      this.view.startLipSync(context);
   }

   @Override
   public final ViewMatrix getViewMatrix() {
      return this.view.getViewMatrix();
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      return this.view.onTouchEvent(event);
   }
}
