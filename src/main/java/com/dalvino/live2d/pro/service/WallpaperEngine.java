/*
 * Renders the Live2D model as a live wallpaper and reacts to broadcasts about it. attachManager
 * supplies the manager, the renderer and the Live2DView that draw, update, resize and touch calls
 * are forwarded to. onSurfaceCreated registers a WallpaperReceiver for the update, preference,
 * background, costume and media-mounted actions. It also posts a refresh that runs applySettings,
 * which sets or cancels the repeating background and costume alarms and turns lip sync on or off.
 * Those alarms come back as broadcasts, which onWallpaperAction sends to changeBackground and
 * changeCostume.
 */
package com.dalvino.live2d.pro.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dalvino.live2d.manager.BackgroundEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Live2DManager;
import com.dalvino.live2d.manager.Live2DView;
import com.dalvino.live2d.model.AppConfig;
import com.dalvino.live2d.model.RenderView;
import com.dalvino.live2d.model.WallpaperRenderer;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.util.LinkedSparseArray;

import java.util.Iterator;

import jp.telvifen.framework.ViewMatrix;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public final class WallpaperEngine extends GLWallpaperService.GLEngine implements RenderView,
		WallpaperActionListener {
	private AppSettings settings;
	public static final String TAG = "Live2DWallpaperView";
	/**
	 * Built in onCreate but registered only in onSurfaceCreated and unregistered in
	 * onSurfaceDestroyed, using the service as the context.
	 */
	private WallpaperReceiver wallpaperReceiver;
	private Live2DView modelView;
	private WallpaperRenderer renderer;
	final Live2DWallpaperService service;
	/**
	 * Set in attachManager, not the constructor. onCreate and the visibility and surface callbacks
	 * use it, so attachManager must run before them.
	 */
	Live2DManager manager;
    /**
     * Bound to the looper of the thread that constructs the engine; the toast and the delayed
     * refresh run there.
     */
    Handler handler = new Handler();
    
	public WallpaperEngine(Live2DWallpaperService service) {
		// The GL engine is an inner class of the wallpaper service, so it must be created through
		// a service instance.
		service.super();
		this.service = service;
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		Log.v("GLEngine", "onCreate " + toString());
		wallpaperReceiver = new WallpaperReceiver(service);
		settings=AppSettings.getInstance();
		settings.load();
		// Preference-load failures from the manager then come back as a "model not found" toast.
		manager.setPrefListener(new ToastErrorListener(this));
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		manager.onPause();
		// A single unregister removes every filter registered for this receiver.
		wallpaperReceiver.service.unregisterReceiver(wallpaperReceiver);
		super.onSurfaceDestroyed(holder);
		Log.e("GLEngine", "surfaceview destroy");
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Log.e("GLEngine", "surfaceview changed");
		super.onSurfaceChanged(holder, format, width, height);

	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		Log.e("GLEngine", "surfaceview created");
		super.onSurfaceCreated(holder);

		// The listener is set before registering, so no action that reaches the receiver is
		// dropped for a missing listener.
		wallpaperReceiver.setListener(this);
		wallpaperReceiver.service.registerReceiver(wallpaperReceiver, new IntentFilter(
				Live2DWallpaperService.UPDATE_ACTION));
		wallpaperReceiver.service.registerReceiver(wallpaperReceiver, new IntentFilter(
				"action_live2d_pref_update"));
		wallpaperReceiver.service.registerReceiver(wallpaperReceiver, new IntentFilter(
				Live2DWallpaperService.CHANGE_BG_ACTION));
		wallpaperReceiver.service.registerReceiver(wallpaperReceiver, new IntentFilter(
				Live2DWallpaperService.CHANGE_COSTUME_ACTION));
		IntentFilter mountedFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		// Media-mounted broadcasts carry a file URI, and a filter with no data scheme would not
		// match them.
		mountedFilter.addDataScheme("file");
		wallpaperReceiver.service.registerReceiver(wallpaperReceiver, mountedFilter);
		// Settings and preferences are applied after a 500 ms delay on the handler, not inside the
		// surface callback.
		handler.postDelayed(new RefreshRunnable(this),500);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		releaseModel();
	}

	/**
	 * Touches reach onTouchEvent only once enabled.
	 */
	@Override
	public final void initialize(Context context) {
		setTouchEventsEnabled(true);
		bindRenderer();
	}

	/**
	 * The GL thread that draws the frames belongs to the GL engine, so there is nothing to resume
	 * or pause here.
	 */
	@Override
	public final void resumeRendering() {
	}

	@Override
	public final void pauseRendering() {
	}

	@Override
	public final void attachManager(Live2DManager live2DManager, int mode) {
		this.manager = live2DManager;
		// One renderer drives the GL surface; bindRenderer later hands the same instance to the
		// model view.
		renderer = new WallpaperRenderer(live2DManager);
		setRenderer(renderer);
		modelView = new Live2DView();
		// 1: wallpaper mode
		modelView.init(service, live2DManager, 1);
	}

	private void releaseModel() {
		modelView.stopLipSync();
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		// In the wallpaper preview, touches are not passed to the model.
		if (!isPreview()) {
			modelView.onTouchEvent(event);
		}
	}

	@Override
	public final void update() {
		modelView.update();
	}

	@Override
	public final void draw() {
		modelView.draw();
	}

	@Override
	public final void resize(int width, int height) {
		modelView.resize(width, height);
	}

	@Override
	public final void bindRenderer() {
		modelView.setRenderer(renderer);
	}

	@Override
	public final ViewMatrix getViewMatrix() {
		return modelView.getViewMatrix();
	}

	@Override
	public final void startLipSync(Context context){
		modelView.startLipSync(context);
	}

	/**
	 * Actions match the filters registered in onSurfaceCreated; any other action is logged and
	 * ignored.
	 */
	@Override
	public final void onWallpaperAction(String action) {
		Log.e("wallpaper", action);
		if (action.equals(Live2DWallpaperService.UPDATE_ACTION)) {
			manager.requestPrefReload();
		} else if (action.equals("action_live2d_pref_update")) {
			applySettings();
		}else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			applySettings();
			manager.requestPrefReload();
		}
		else if (action.equals(Live2DWallpaperService.CHANGE_BG_ACTION)) {
			changeBackground();
		}
		else if (action.equals(Live2DWallpaperService.CHANGE_COSTUME_ACTION)) {
			changeCostume();	
		}
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		Log.e(TAG, "onVisibilityChanged:" + visible);
		if (visible) {
			// Rendering work in the manager is paused while the wallpaper is hidden and resumed
			// when it shows.
			manager.onResume();
		} else {
			manager.onPause();
		}
	}

	/**
	 * Reloads the settings, then brings the alarms and lip sync in line with them. It may run many
	 * times: re-setting a repeating alarm for the same PendingIntent replaces it, and cancel needs
	 * no earlier set.
	 */
	final void applySettings() {
		settings.load();

		// set alarm
		AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		
		Intent alarmIntent = new Intent(Live2DWallpaperService.CHANGE_BG_ACTION);
		// Both alarms use request code 0 but differ by action, so they are separate
		// PendingIntents; FLAG_UPDATE_CURRENT reuses an existing one.
		PendingIntent alarmSender = PendingIntent.getBroadcast(service,
				0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (settings.enableBackgroundChange) {
			// For example, 15 minutes give 900000 ms between background changes.
			long intervalInMillis = settings.backgroundChangeMinutes * 60 * 1000;
			// ELAPSED_REALTIME alarms do not wake the device; the first one fires one full
			// interval from now.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + intervalInMillis,
					intervalInMillis, alarmSender);
			Log.e("tag", "start alarm: " + settings.backgroundChangeMinutes);
		} else {
			am.cancel(alarmSender);
			Log.e("tag", "stop alarm");
		}
		
		alarmIntent = new Intent(Live2DWallpaperService.CHANGE_COSTUME_ACTION);
		alarmSender = PendingIntent.getBroadcast(service, 0,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (settings.enableCostumeChange) {
			// For example, 5 minutes give 300000 ms between costume changes.
			long intervalInMillis = settings.costumeChangeMinutes * 60 * 1000;
			am.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + intervalInMillis,
					intervalInMillis, alarmSender);
		} else {
			am.cancel(alarmSender);
		}

		// Lip sync follows the setting each time the settings are applied.
		if (settings.enableLipSync) {
			startLipSync(service);
		} else {
			modelView.stopLipSync();
		}
	}

	/**
	 * Entries of chosenBackgrounds are background positions stored as strings. One is picked at
	 * random, avoiding the current position.
	 */
	private void changeBackground() {
		String[] chosenBackgrounds=settings.chosenBackgrounds;
		if (chosenBackgrounds == null || chosenBackgrounds.length == 0) {
			return;
		}

		DataManager data=DataManager.getInstance();

		LinkedSparseArray<BackgroundEntry> backgrounds = data.getBackgrounds();
		int lastSelectedBackground=data.getBackgroundIndex();
		int currentSelectedNumber=0;
		// Finds the position of the current background's key in the iteration order. For keys [3,
		// 7, 9] and current 7, the position is 1. If the key is absent, the position becomes the
		// negated count, such as -3, which no chosen entry matches, although with no backgrounds
		// it stays 0.
		Iterator<Integer> keyIterator = backgrounds.keySet().iterator();
		while (true) {
			// not found: negative count
			if (!keyIterator.hasNext()) {
				currentSelectedNumber=-currentSelectedNumber;
				break;
			}
			if (keyIterator.next().intValue() == lastSelectedBackground) {
				break;
			}
			currentSelectedNumber++;
		}


		int nextSelectedNumber=0;
		if (chosenBackgrounds.length > 1){
			// Picks an entry at random; if it is the current position, it steps to the next with
			// wrap-around. For example, with 3 entries, a pick of 2 that matches moves to 0.
			nextSelectedNumber=(int) (Math.random() * chosenBackgrounds.length);
			// Integer.parseInt throws NumberFormatException on a non-numeric entry.
			if(Integer.parseInt(chosenBackgrounds[nextSelectedNumber])==currentSelectedNumber){
				nextSelectedNumber=(nextSelectedNumber+1)%chosenBackgrounds.length;
			}
		}

		if (AppConfig.DEBUG){
			Log.e("tag", "next is: " + chosenBackgrounds[nextSelectedNumber]
					+ " total size: " + chosenBackgrounds.length);
		}

		// Reached when the only chosen entry is the current background, in which case nothing
		// changes.
		if(Integer.parseInt(chosenBackgrounds[nextSelectedNumber])==currentSelectedNumber){
			return;
		}

		// The chosen position is mapped back to its background key before it is stored as the new
		// index.
		data.setBackgroundIndex(data.getBackgrounds().getKeyAt(Integer.parseInt(chosenBackgrounds[nextSelectedNumber])));
	}	
	private void changeCostume() {
		// -1 is passed when the choice is not limited to chosen characters; otherwise a random
		// entry parsed as an integer is passed.
		int nextSelected=-1;
		if (settings.onlyChosenCharacters && settings.chosenCharacters != null
				&& settings.chosenCharacters.length > 0) {
			int nextSelectedNumber=(int) (Math.random() * settings.chosenCharacters.length);
			nextSelected=Integer.parseInt(settings.chosenCharacters[nextSelectedNumber]);
		}

		DataManager data=DataManager.getInstance();
		data.selectRandomCostume(nextSelected);

		return;
	}



}
