/*
 * Turns gestures and model lifecycle changes into named motions on a list of models. Tap, flick,
 * pinch and shot play straight away on the caller's thread. Start, costume change, shake and the
 * idle "leave" timeout are posted to a Handler on the main looper and played in handleMessage. A
 * motion plays only if the settings allow auto-play for this manager's type and its name starts
 * with one of the configured prefixes. Every motion that plays restarts the 20-second idle timer,
 * so "leave" repeats while models keep matching it.
 */
package com.dalvino.live2d.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvino.live2d.model.AppConfig;
import com.dalvino.live2d.model.Live2DModel;
import com.dalvino.live2d.pro.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class Live2DEventManager implements Handler.Callback {
   public static final String LOG_TAG = "Live2DEventManager";
   /**
    * Message codes for the Handler: 100 plays "leave", 101 "start", 102 "cos_change" and 103
    * "shake".
    */
   private final int MSG_IDLE_TIMEOUT = 100;
   private final int MSG_START = 101;
   private final int MSG_COS_CHANGE = 102;
   private final int MSG_SHAKE = 103;
   /**
    * Passed to AppSettings.isAutoPlayAllowed and appliesTo, so each view mode can be configured
    * separately.
    */
   private int type;
   private AppSettings settings;
   private List<Live2DModel> models;
   private Handler handler;

   public Live2DEventManager(Context context, int type) {
      this.type = type;
      this.settings = AppSettings.getInstance();
      this.models = new ArrayList<>();
      // The Handler uses the main looper with this object as its callback, so posted events run in
      // handleMessage on the main thread.
      this.handler = new Handler(context.getMainLooper(), this);
      Log.e("Live2DEventManager", "type: " + type);
   }

   /**
    * Keeps the caller's list object itself, so later changes the caller makes under the list's
    * lock are seen here. A null list is ignored, and no event is sent.
    */
   public final void setModels(List<Live2DModel> models, boolean isNewModel) {
      if(models != null) {
         this.models = models;
         if(isNewModel) {
            this.handler.sendEmptyMessage(MSG_START);
         } else {
            this.handler.sendEmptyMessage(MSG_COS_CHANGE);
         }

         // Starting the idle countdown here means that "leave" follows 20 seconds after a model
         // change, even if no motion played.
         this.scheduleIdleTimeout();
      }

   }

   public final void resetIdleTimer() {
      this.scheduleIdleTimeout();
   }

   /**
    * Stops only the pending "leave"; start, cos_change and shake messages already queued still
    * play.
    */
   public final void cancelIdleTimeout() {
      this.handler.removeMessages(MSG_IDLE_TIMEOUT);
   }

   /**
    * Drops every queued event, the idle timeout included.
    */
   public final void reset() {
      this.handler.removeCallbacksAndMessages(null);
   }

   private void triggerMotion(Live2DModel model, String motionName, int priority) {
      // A null model is skipped.
      if(model != null) {
         boolean enabled = false;
         // With auto-play off or no prefixes configured, enabled stays false and nothing plays.
         // For example, the prefix "tap" lets an area motion named "tap_head" play.
         if(this.settings.isAutoPlayAllowed(this.type) && this.settings.motionEvents != null) {
            // only motions whose name starts with one of the configured prefixes are played
            for(int index = 0; index < this.settings.motionEvents.length; ++index) {
               if(motionName.startsWith(this.settings.motionEvents[index])) {
                  enabled = true;
                  break;
               }
            }
         } else {
            enabled = false;
         }

         if(enabled) {
            Log.e("Live2DEventManager", "startEventMotion: " + motionName);
            boolean playSound;
            // Sound is always on when the settings do not apply to this type. Otherwise it needs
            // enableSound, enableAutoPlay and enableVoice all set.
            if(!this.settings.appliesTo(this.type) || this.settings.enableSound && this.settings.enableAutoPlay && this.settings.enableVoice) {
               playSound = true;
            } else {
               playSound = false;
            }

            boolean showSubtitles;
            // Same rule as sound, with enableSubtitles in place of enableVoice.
            if(!this.settings.appliesTo(this.type) || this.settings.enableSound && this.settings.enableAutoPlay && this.settings.enableSubtitles) {
               showSubtitles = true;
            } else {
               showSubtitles = false;
            }

            model.startMotion(motionName, priority, playSound, showSubtitles);
            // Only a motion that actually started pushes the idle timeout back.
            this.scheduleIdleTimeout();
         }
      }

   }

   /**
    * High priority maps to 3 and normal to 2. Tap and flick also use 2. The list is shared with
    * the rendering thread, which replaces its models under the same lock.
    */
   private void playEvent(String eventName, boolean highPriority) {
      synchronized(this.models) {
         for(int index = 0; index < this.models.size(); ++index) {
            int priority;
            if(highPriority) {
               // Shot, start, cos_change and shake pass true here; leave and pinch pass false.
               priority = 3;
            } else {
               priority = 2;
            }

            this.triggerMotion(this.models.get(index), eventName, priority);
         }
      }

   }

   private boolean isEventEnabled(String eventName) {
      boolean enabled = false;
      if(this.settings.isAutoPlayAllowed(this.type) && this.settings.motionEvents != null) {
         int index = 0;

         while(true) {
            if(index >= this.settings.motionEvents.length) {
               return enabled;
            }

            if(eventName.startsWith(this.settings.motionEvents[index])) {
               break;
            }

            ++index;
         }

         enabled = true;
      }

      return enabled;
   }

   /**
    * Always returns true. When touch is enabled in DataManager, every model plays "tap" wherever
    * the tap lands. Otherwise hitTestArea names the area that was hit, or gives null when none
    * was, and that name is used as the motion.
    */
   public final boolean onTap(float x, float y) {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "tapEvent view x:" + x + " y:" + y);
      }

      for(int index = 0; index < this.models.size(); ++index) {
         if(DataManager.getInstance().isTouchEnabled()) {
            this.triggerMotion(this.models.get(index), "tap", 2);
         } else {
            String area = this.models.get(index).hitTestArea("tap", x, y);
            if(area != null) {
               this.triggerMotion(this.models.get(index), area, 2);
            }
         }
      }

      return true;
   }

   /**
    * Follows the same rule as onTap, using "flick" as the event name.
    */
   public final void onFlick(float x, float y) {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "flick x:" + x + " y:" + y);
      }

      for(int index = 0; index < this.models.size(); ++index) {
         if(DataManager.getInstance().isTouchEnabled()) {
            this.triggerMotion(this.models.get(index), "flick", 2);
         } else {
            String area = this.models.get(index).hitTestArea("flick", x, y);
            if(area != null) {
               this.triggerMotion(this.models.get(index), area, 2);
            }
         }
      }

   }

   private static void doNothing() {}

   private void onPinchIn() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "画面の最大化イベント");
      }

      this.playEvent("pinch_in", false);
   }

   private void onPinchOut() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "画面の最小化イベント");
      }

      this.playEvent("pinch_out", false);
   }

   /**
    * Plays "pinch" at priority 2, straight away on the caller's thread.
    */
   public final void onPinch() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "画面の最小化イベント");
      }

      this.playEvent("pinch", false);
   }

   /**
    * Unlike the other gestures, shake is posted, so it plays later on the main thread at priority
    * 3.
    */
   public final void onShake() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "シェイクイベント");
      }

      this.handler.sendEmptyMessage(MSG_SHAKE);
   }

   /**
    * Plays "shot" at priority 3, straight away on the caller's thread.
    */
   public final void onShot() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "Shot Event");
      }

      this.playEvent("shot", true);
   }

   // the "leave" event fires after 20 seconds without interaction
   private void scheduleIdleTimeout() {
      // The message is obtained before the removal. Only queued messages are removed, so this one
      // is unaffected, and at most one timeout is ever pending.
      Message message = this.handler.obtainMessage(MSG_IDLE_TIMEOUT);
      this.handler.removeMessages(MSG_IDLE_TIMEOUT);
      this.handler.sendMessageDelayed(message, 20000L);
   }

   private void onLeave() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "Shot Event");
      }

      this.playEvent("leave", false);
   }

   private void onStart() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "Shot Event");
      }

      this.playEvent("start", true);
   }

   private void onCosChange() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DEventManager", "Shot Event");
      }

      this.playEvent("cos_change", true);
   }

   @Override
   public final boolean handleMessage(Message message) {
      // Returning false also runs Handler's own handleMessage, which does nothing here.
      switch(message.what) {
      case MSG_IDLE_TIMEOUT:
         if(AppConfig.DEBUG) {
            Log.d("Live2DEventManager", "Shot Event");
         }

         this.playEvent("leave", false);
         break;
      case MSG_START:
         if(AppConfig.DEBUG) {
            Log.d("Live2DEventManager", "Shot Event");
         }

         this.playEvent("start", true);
         break;
      case MSG_COS_CHANGE:
         if(AppConfig.DEBUG) {
            Log.d("Live2DEventManager", "Shot Event");
         }

         this.playEvent("cos_change", true);
         break;
      case MSG_SHAKE:
         this.playEvent("shake", true);
         break;
      default:
         break;
      }

      return false;
   }
}
