package com.dalvino.live2d.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalvino.live2d.model.Live2DModel;
import com.dalvino.live2d.model.WallpaperRenderer;
import com.dalvino.live2d.util.AmplitudeCallback;
import com.dalvino.live2d.util.SoundMeter;

import jp.telvifen.framework.Matrix44;
import jp.telvifen.framework.ViewMatrix;

/**
 * The touch and sensor side of a model view, shared by DefaultRenderView and WallpaperEngine. It
 * maps device pixels into the view, lets the models look toward the finger, turns taps, flicks,
 * pinches and shakes into events and, with lip sync on, hands the voice level to the mouths.
 * Drawing is the renderer's, on the GL thread.
 */
public final class Live2DView implements SensorEventListener, AmplitudeCallback {
   public static final String TAG = "Live2DView";
   Live2DManager manager;
   private GestureDetector gestureDetector;
   private WallpaperRenderer renderer;
   private final ViewMatrix viewMatrix = new ViewMatrix();
   private Matrix44 deviceToScreen = new Matrix44();
   private float targetX;
   private float targetY;
   private float dragX;
   private float dragY;
   private float downX;
   private float downY;
   private long downTime;
   private float pinchDistance;
   private float accelX;
   private float accelY;
   private float accelZ;
   private long lastShake;
   private boolean lipSync;
   private float mouth;

   public final void init(Context context, Live2DManager manager, int mode) {
      this.manager = manager;
      this.gestureDetector = new GestureDetector(context, new TapGestureListener(this));
   }

   /**
    * Device pixels to the screen: x runs from -1 to 1 across the width, y grows upward at the
    * same scale.
    */
   public final void resize(int width, int height) {
      Matrix44 matrix = new Matrix44();
      matrix.multTranslate(-width / 2.0F, -height / 2.0F);
      matrix.multScale(2.0F / width, -2.0F / width);
      this.deviceToScreen = matrix;
   }

   final float toModelX(float deviceX) {
      return this.viewMatrix.invertTransformX(this.deviceToScreen.transformX(deviceX));
   }

   final float toModelY(float deviceY) {
      return this.viewMatrix.invertTransformY(this.deviceToScreen.transformY(deviceY));
   }

   public final ViewMatrix getViewMatrix() {
      return this.viewMatrix;
   }

   public final void setRenderer(WallpaperRenderer renderer) {
      this.renderer = renderer;
   }

   /**
    * The renderer draws each frame on the GL thread; there is nothing to draw from here.
    */
   public final void draw() {
   }

   /**
    * A tap goes through the gesture detector. A quick stroke is a flick from where it started, two
    * fingers moving apart or together by half their distance a pinch, and a single finger moving
    * makes the models look toward it until it lifts.
    */
   public final boolean onTouchEvent(MotionEvent event) {
      this.gestureDetector.onTouchEvent(event);
      switch(event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
         this.downX = event.getX();
         this.downY = event.getY();
         this.downTime = event.getEventTime();
         this.lookAt(event.getX(), event.getY());
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         this.pinchDistance = distance(event);
         break;
      case MotionEvent.ACTION_MOVE:
         if(event.getPointerCount() > 1) {
            if(this.pinchDistance > 0 && Math.abs(distance(event) - this.pinchDistance) > this.pinchDistance / 2) {
               this.pinchDistance = 0;
               this.manager.getEventManager().onPinch();
            }
         } else {
            this.lookAt(event.getX(), event.getY());
         }
         break;
      case MotionEvent.ACTION_UP:
         float strokeX = this.deviceToScreen.transformX(event.getX()) - this.deviceToScreen.transformX(this.downX);
         float strokeY = this.deviceToScreen.transformY(event.getY()) - this.deviceToScreen.transformY(this.downY);
         // a fifth of the width within 300 ms
         if(event.getEventTime() - this.downTime < 300L && strokeX * strokeX + strokeY * strokeY > 0.16F) {
            this.manager.getEventManager().onFlick(this.toModelX(this.downX), this.toModelY(this.downY));
         }
         // and the look goes back, as on a cancel
      case MotionEvent.ACTION_CANCEL:
         this.pinchDistance = 0;
         this.targetX = 0;
         this.targetY = 0;
         break;
      default:
         break;
      }

      return true;
   }

   private static float distance(MotionEvent event) {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return (float)Math.sqrt(x * x + y * y);
   }

   private void lookAt(float deviceX, float deviceY) {
      this.targetX = Math.max(-1.0F, Math.min(1.0F, this.toModelX(deviceX)));
      this.targetY = Math.max(-1.0F, Math.min(1.0F, this.toModelY(deviceY)));
   }

   /**
    * Once a frame, on the GL thread before the models update: the look eases toward its target,
    * the tilt and the voice level go to the models.
    */
   public final void update() {
      this.dragX += (this.targetX - this.dragX) * 0.1F;
      this.dragY += (this.targetY - this.dragY) * 0.1F;
      this.manager.onTouchMove(this.dragX, this.dragY);
      this.manager.onMove3d(this.accelX, this.accelY, this.accelZ);
      if(this.lipSync) {
         for(int index = 0; index < this.manager.getModelCount(); ++index) {
            this.manager.getModel(index).lipSyncValue = this.mouth;
         }
      }
   }

   /**
    * The accelerometer's readings, while the view that holds this one listens: the tilt in units
    * of gravity; a jolt of more than 1 g beyond gravity is a shake, at most one a second.
    */
   @Override
   public final void onSensorChanged(SensorEvent event) {
      this.accelX = -event.values[0] / SensorManager.GRAVITY_EARTH;
      this.accelY = -event.values[1] / SensorManager.GRAVITY_EARTH;
      this.accelZ = -event.values[2] / SensorManager.GRAVITY_EARTH;
      double force = Math.sqrt(this.accelX * this.accelX + this.accelY * this.accelY + this.accelZ * this.accelZ);
      long now = SystemClock.uptimeMillis();
      if(Math.abs(force - 1.0D) > 1.0D && now - this.lastShake > 1000L && this.manager.getEventManager() != null) {
         this.lastShake = now;
         this.manager.getEventManager().onShake();
      }
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   /**
    * The level of what plays (session 0, the output mix), the voice included, moves the mouths.
    */
   public final void startLipSync(Context context) {
      try {
         SoundMeter.getInstance().start(0, this);
         this.lipSync = true;
      } catch (RuntimeException e) {
         Log.e(TAG, "lip sync not available: " + e);
      }
   }

   public final void stopLipSync() {
      SoundMeter.getInstance().stop();
      this.lipSync = false;
      for(int index = 0; index < this.manager.getModelCount(); ++index) {
         Live2DModel model = this.manager.getModel(index);
         if(model != null) {
            model.lipSyncValue = 0.0F;
         }
      }
   }

   @Override
   public final void onAmplitude(float level) {
      this.mouth = level;
   }
}
