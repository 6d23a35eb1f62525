/*
 * Runs the Live2D scene for one view. The constructor starts the runtime and installs the asset
 * loader. attachView then chooses the render view and creates the event manager, and it must run
 * before onResume, onPause or onSurfaceChanged, which use both. onDrawFrame, on the GL thread,
 * carries out any requested preference reload, replaces the model when DataManager has a new one
 * ready, applies the current expression and loads or drops the background texture. The models list
 * is shared with the event manager, which reads it on the main thread.
 */
package com.dalvino.live2d.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dalvino.live2d.model.AppConfig;
import com.dalvino.live2d.model.DefaultRenderView;
import com.dalvino.live2d.model.Live2DModel;
import com.dalvino.live2d.model.RenderView;
import com.dalvino.live2d.util.CameraHelper;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.Live2DRuntime;
import jp.telvifen.utils.android.SimpleImage;

public final class Live2DManager {
   public static final String ACTION_PREF_UPDATE = "action_live2d_pref_update";
   public static final String TAG = "Live2DManager";
   private RenderView view;
   private Live2DEventManager eventManager;
   private UpdateCallback updateListener;
   private ResultCallback prefListener;
   private BitmapCallback screenshotListener;
   private boolean modelChanged;
   private SimpleImage background;
   private boolean prefReloadPending;
   /**
    * Starts at 0, so when the first model loaded is character 0 it sends "cos_change" rather than
    * "start".
    */
   private int lastCharacterId;
   /**
    * Stays -1 until attachView or setMode. Mode 2 reads "pref_desktop" and never sets a background
    * index; modes 2 and 3 drop the background image.
    */
   private int mode = -1;
   private boolean prefUpdated = false;
   private boolean screenshotRequested = false;
   /**
    * Holds -1 until an expression is chosen; reset sets it back to -1.
    */
   private int expressionIndex = -1;
   private int width;
   private int height;
   private ArrayList<Live2DModel> models;
   private Context context;
   private DataManager dataManager;

   public Live2DManager(Context context) {
      // The runtime and platform loader must be set up before any model is loaded in onDrawFrame.
      Live2DRuntime.init();
      Live2DAssetLoader assetLoader = new Live2DAssetLoader();
      jp.telvifen.framework.PlatformManager.setPlatformLoader(assetLoader);
      this.models = new ArrayList<>();
      this.context = context;
      this.dataManager = DataManager.getInstance();
   }

   private void releaseModels() {
      for(int index = 0; index < this.models.size(); ++index) {
         this.models.get(index).releaseModel();
      }

      this.models.clear();
   }

   private void releaseSounds() {
      for(int index = 0; index < this.models.size(); ++index) {
         this.models.get(index).releaseSound();
      }

   }

   public final void onDrawFrame(GL10 gl) {
      // The view updates every frame; everything after it waits until DataManager has finished
      // loading.
      this.view.update();
      if(!this.dataManager.isLoading()) {
         if(this.prefReloadPending) {
            // The flag is cleared before the reload, so a failed reload is not retried until
            // requestPrefReload is called again.
            this.prefReloadPending = false;
            this.dataManager.reload();
            int loadError = this.dataManager.getLoadError();
            String prefName;
            if(this.mode == 2) {
               prefName = "pref_desktop";
            } else {
               prefName = "pref";
            }

            boolean loaded;
            switch(loadError) {
            // Mode 2 reads "pref_desktop" and leaves the background alone.
            case DataManager.NO_ERROR:
               // The selection comes from the mode's preferences, and the expression setting from
               // that character's own preferences.
               CharacterSelection selection = SettingsStore.loadCharacterSelection(this.context, prefName);
               CharacterSettings characterSettings = SettingsStore.loadCharacterPrefs(this.context, selection.characterId);
               this.dataManager.selectCostume(selection.characterId, selection.costumeId);
               if(this.context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).contains("cha")) {
                  this.prefUpdated = true;
               }

               loaded = this.dataManager.applyModel(true);
               if(this.mode != 2) {
                  this.dataManager.setBackgroundIndex(selection.backgroundId);
                  this.dataManager.applyBackground(true);
               }

               this.dataManager.setExpressionIndex(characterSettings.expressionId);
               // Setting modelChanged only when the index differs means the expression is pushed
               // to the model later in this frame.
               if(this.dataManager.getExpressionIndex() != this.expressionIndex) {
                  this.expressionIndex = this.dataManager.getExpressionIndex();
                  this.modelChanged = true;
               }
               break;
            default:
               loaded = false;
               break;
            }

            if(this.prefListener != null) {
               this.prefListener.onResult(loaded);
            }

            if(!loaded) {
               // After a failed reload the rest of this frame is skipped, model and background
               // included; the listener has already been told.
               return;
            }
         }

         // All current models are released before loading. If load fails, the list stays empty and
         // no event is sent. The event manager plays events over the same list on the main thread,
         // so it is changed under its lock.
         if(this.dataManager.isModelReady()) {
            this.dataManager.applyModel(false);

            synchronized(this.models) {
               for(int index = 0; index < this.models.size(); ++index) {
                  this.models.get(index).releaseModel();
               }

               this.models.clear();
            }
            Live2DModel model = new Live2DModel();
            if(model.loadModel(gl, this.context, this.dataManager.getSelectedPackageFile(), this.dataManager.getSelectedCostumeFile(), this.dataManager.getSelectedVersion())) {
               synchronized(this.models) {
                  this.models.add(model);
               }
               // Index 0 is the model just added, because the list was cleared above.
               this.models.get(0).prepare();
               int characterId = this.dataManager.getSelectedCharacterIndex();
               // The saved position and scale are applied only if the preferences file named after
               // the character index holds a "cha" key.
               if(this.context.getSharedPreferences(String.valueOf(characterId), Context.MODE_MULTI_PROCESS).contains("cha")) {
                  CharacterSettings characterSettings = SettingsStore.loadCharacterPrefs(this.context, characterId);
                  this.dataManager.setCurrentTransform(characterSettings.posX, characterSettings.posY, characterSettings.scale);
               }

               this.dataManager.setExpressionIndex(this.models.get(0).getExpressionIndex());
               this.modelChanged = true;
               // a different character plays the "start" event, the same one "cos_change"
               this.eventManager.setModels(this.models, this.lastCharacterId != characterId);
               this.lastCharacterId = characterId;
               Log.e("Live2DManager", "Model Loaded " + this.toString());
            }
         }

         if(this.modelChanged) {
            this.modelChanged = false;
            if(this.models.size() > 0) {
               // Only the first model receives the expression.
               this.models.get(0).setExpressionIndex(this.expressionIndex);
            }
         }

         if(this.prefUpdated) {
            this.prefUpdated = false;
         }

         if(this.dataManager.isBackgroundReady()) {
            this.dataManager.applyBackground(false);
            // An image is loaded only in modes other than 2 and 3, and the old texture is released
            // only when a new stream opened.
            if(this.mode != 2 && this.mode != 3) {
               InputStream stream = this.dataManager.openBackgroundStream();
               if(stream != null) {
                  if(this.background != null) {
                     this.background.release(gl);
                  }

                  this.background = new SimpleImage(gl, stream);
                  // The quad spans -2 to 2 in both directions and samples the whole texture, from
                  // 0 to 1.
                  this.background.setDrawRect(-2.0F, 2.0F, -2.0F, 2.0F);
                  this.background.setUVRect(0.0F, 1.0F, 0.0F, 1.0F);
                  Log.e("Live2DManager", "Background Loaded " + this.toString());
               }
            } else {
               if(this.background != null) {
                  this.background.release(gl);
               }

               // In modes 2 and 3 the texture is released and getBackground returns null.
               this.background = null;
            }
         }
      }
   }

   /**
    * Captures once per setScreenshotListener call. The flag is cleared even when no listener is
    * set. It needs the GL context of the current frame and reads the size of the last
    * onSurfaceChanged.
    */
   public final void takeScreenshot(GL10 gl) {
      if(this.screenshotRequested) {
         this.screenshotRequested = false;
         if(this.screenshotListener != null) {
            // Uses the size from the last onSurfaceChanged, which is 0 by 0 before the first call.
            Bitmap frame = CameraHelper.captureFrame(this.width, this.height, gl);
            this.screenshotListener.onBitmapReady(frame);
         }
      }

   }

   private void markPrefUpdated() {
      this.prefUpdated = true;
   }

   public final void setScreenshotListener(BitmapCallback listener) {
      this.screenshotListener = listener;
      // Each call arms exactly one capture for the next takeScreenshot.
      this.screenshotRequested = true;
   }

   private void setUpdateListener(UpdateCallback listener) {
      this.updateListener = listener;
   }

   public final void setPrefListener(ResultCallback listener) {
      this.prefListener = listener;
   }

   public final Live2DModel getModel(int index) {
      Live2DModel model;
      // An index past the end gives null; a negative index makes ArrayList.get throw.
      if(index >= this.models.size()) {
         model = null;
      } else {
         model = this.models.get(index);
      }

      return model;
   }

   public final int getModelCount() {
      return this.models.size();
   }

   public final SimpleImage getBackground() {
      return this.background;
   }

   public final Live2DEventManager getEventManager() {
      return this.eventManager;
   }

   /**
    * Mode 1 uses the view passed in; any other mode builds a DefaultRenderView and ignores
    * renderView. A new event manager is created on every call, with mode as its type.
    */
   public final RenderView attachView(RenderView renderView, Context context, int mode) {
      switch(mode) {
      case 1:
         this.view = renderView;
         break;
      default:
         this.view = new DefaultRenderView(context);
      }

      this.view.attachManager(this, mode);
      this.view.initialize(context);
      this.mode = mode;
      this.eventManager = new Live2DEventManager(context, mode);
      return this.view;
   }

   private RenderView getView() {
      return this.view;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   public final void onResume() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DManager", "onResume");
      }

      this.view.resumeRendering();
      // Restarts the 20-second countdown to "leave".
      this.eventManager.resetIdleTimer();
   }

   public final void onPause() {
      if(AppConfig.DEBUG) {
         Log.d("Live2DManager", "onPause");
      }

      this.view.pauseRendering();

      for(int index = 0; index < this.models.size(); ++index) {
         this.models.get(index).releaseSound();
      }

      // No "leave" fires while paused; onResume starts the countdown again.
      this.eventManager.cancelIdleTimeout();
   }

   public final void onSurfaceChanged(int width, int height) {
      if(AppConfig.DEBUG) {
         Log.d("Live2DManager", "onSurfaceChanged " + width + " " + height);
      }

      this.width = width;
      this.height = height;
      // The stored size is used later for screenshots.
      this.view.resize(width, height);
   }

   public final void requestPrefReload() {
      // The reload runs in the next onDrawFrame that finds DataManager not loading.
      this.prefReloadPending = true;
   }

   private boolean reloadPrefs() {
      boolean loaded = true;
      this.dataManager.reload();
      int loadError = this.dataManager.getLoadError();
      String prefName;
      if(this.mode == 2) {
         prefName = "pref_desktop";
      } else {
         prefName = "pref";
      }

      switch(loadError) {
      case DataManager.NO_ERROR:
         CharacterSelection selection = SettingsStore.loadCharacterSelection(this.context, prefName);
         int characterId = selection.characterId;
         CharacterSettings characterSettings = SettingsStore.loadCharacterPrefs(this.context, characterId);
         this.dataManager.selectCostume(selection.characterId, selection.costumeId);
         if(this.context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS).contains("cha")) {
            this.prefUpdated = true;
         }

         loaded = this.dataManager.applyModel(true);
         if(this.mode != 2) {
            this.dataManager.setBackgroundIndex(selection.backgroundId);
            this.dataManager.applyBackground(true);
         }

         this.dataManager.setExpressionIndex(characterSettings.expressionId);
         if(this.dataManager.getExpressionIndex() != this.expressionIndex) {
            this.expressionIndex = this.dataManager.getExpressionIndex();
            this.modelChanged = true;
         }
         break;
      default:
         loaded = false;
         break;
      }

      return loaded;
   }

   /**
    * With several models, expressionIndex ends up holding the last model's value.
    */
   public final void nextExpression() {
      for(int index = 0; index < this.models.size(); ++index) {
         this.expressionIndex = this.models.get(index).nextExpression();
      }

   }

   /**
    * With no models, expressionIndex keeps its old value.
    */
   public final void reset() {
      for(int index = 0; index < this.models.size(); ++index) {
         this.models.get(index).setExpressionIndex(-1);
         this.expressionIndex = -1;
      }

   }

   /**
    * Looks only at the first model.
    */
   public final boolean hasExpressions() {
      boolean result;
      if(this.models.size() > 0) {
         result = this.models.get(0).hasExpressions();
      } else {
         result = false;
      }

      return result;
   }

   public final void onMove3d(float x, float y, float z) {
      // Forwards the motion input to every loaded model.
      for(int index = 0; index < this.models.size(); ++index) {
         this.models.get(index).move3d(x, y, z);
      }

   }

   public final void onTouchMove(float x, float y) {
      // Forwards the touch position to every loaded model.
      for(int index = 0; index < this.models.size(); ++index) {
         this.models.get(index).touchMove(x, y);
      }

   }

   public final jp.telvifen.framework.ViewMatrix getLive2DMatrix() {
      return this.view.getViewMatrix();
   }
}
