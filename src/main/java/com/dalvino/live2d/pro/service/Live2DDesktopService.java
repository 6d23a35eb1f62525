/*
 * Keeps a Live2D model floating over other apps as a system-alert window. onCreate builds the
 * model view inside a DesktopLayout, restores the saved window position, registers
 * ScreenStateReceiver and starts the window-change watcher. onStartCommand and the receiver then
 * call updateDesktopMode, which flips desktopShown and posts show or hide messages that
 * DesktopHandler carries out as addView and removeView. Touches go to the model and, after a long
 * press, drag the window; onDestroy removes the window and saves its position.
 */
package com.dalvino.live2d.pro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalvino.live2d.manager.DesktopPosition;
import com.dalvino.live2d.manager.Live2DManager;
import com.dalvino.live2d.manager.SettingsStore;
import com.dalvino.live2d.model.DefaultRenderView;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.view.DesktopLayout;

public class Live2DDesktopService extends Service implements 
View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{

	/**
	 * BootReceiver starts and stops the service with this action, setting the package on the
	 * intent.
	 */
	public static final String desktopServiceAction="android.service.wallpaper.desktopService";

	/**
	 * Broadcast that makes the receiver ask the model manager to reload preferences before
	 * re-running updateDesktopMode.
	 */
	public static final String ACTION_DESKTOP_UPDATE="action_desktop_update";

	private static final String TAG = "Live2DDesktopService";
	
	/**
	 * These three fields are package-private because DesktopHandler and ScreenStateReceiver reach
	 * into them.
	 */
	WindowManager windowManager;
	Live2DManager desktopManager;
	DesktopLayout layout;
	private DefaultRenderView modelView;
	/* 标记是否可以拖动窗口 */
	private boolean dragging = false;
	/**
	 * The window position and raw touch point captured on ACTION_DOWN; a drag offsets the window
	 * from these.
	 */
	private float startWindowX,startWindowY;
	private float touchDownX,touchDownY;
	private DesktopPosition savedPosition;
	
	/**
	 * Read once in onCreate, so the window size in showLayout follows the screen metrics at
	 * creation, not any later rotation.
	 */
	float screenWidth,screenHeight;
	/**
	 * Records the last requested state, not the window's; it changes at once while the window
	 * changes later, when the handler runs the message.
	 */
	private boolean desktopShown = false;
	/**
	 * Written by ScreenStateReceiver on screen on/off broadcasts; it starts true because no
	 * broadcast arrives for the state already in place.
	 */
	boolean screenOn = true;

	// Screen State Check
	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	/**
	 * Window changes go through this handler so that repeated show and hide requests run in order.
	 */
	private Handler messageHandler = new DesktopHandler(this);
	AppSettings settings;
	/**
	 * One LayoutParams instance is reused for every addView and drag, so its x and y carry the
	 * current window position and are what onDestroy saves.
	 */
	WindowManager.LayoutParams layoutParams;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		// Starts the accessibility watcher whose broadcasts tell the receiver when the home screen
		// is in front.
		startService(new Intent(this, WindowChangeDetectingService.class));
		windowManager=(WindowManager) getSystemService(WINDOW_SERVICE);

		// The screen size is taken from the default display's metrics at creation.
		DisplayMetrics metrics=new DisplayMetrics();    
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth=metrics.widthPixels;    
		screenHeight=metrics.heightPixels;


		desktopManager=new Live2DManager(this); 
		layout=new DesktopLayout(this);
		// 2: desktop mode
		modelView=(DefaultRenderView) desktopManager.attachView(null,this,2);
		layout.addView(modelView);
		
		layout.setOnTouchListener(this);
		layout.setOnClickListener(this);
		layout.setOnLongClickListener(this);
		// The window is not added here; the first updateDesktopMode from onStartCommand decides
		// whether to show it.
		desktopShown = false;

		// Screen state detect
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(ACTION_DESKTOP_UPDATE);
		screenFilter.addAction("action_live2d_pref_update");
		screenFilter.addAction(WindowChangeDetectingService.WINDOW_CHANGE_ACTION_NAME);
		// The one receiver handles screen on/off, both preference updates and window changes;
		// onDestroy unregisters it.
		super.registerReceiver(screenReceiver, screenFilter);
		
		Log.e("Live2DViewerEX Pro","onCreate");
		settings=AppSettings.getInstance();
		settings.load();
        // Only x and y are set here; the remaining window attributes are filled in by showLayout
        // each time the window is added.
        layoutParams =new WindowManager.LayoutParams();
        savedPosition=SettingsStore.loadDesktopPosition(this);
    	layoutParams.x=savedPosition.x;
		layoutParams.y=savedPosition.y;
		com.umeng.analytics.MobclickAgent.onEvent(this, TAG, "Start");
	}


	/**
	 * Called only from DesktopHandler on SHOW_DESKTOP. It adds the layout as a new window each
	 * time, so it relies on a preceding hide having removed it.
	 */
	void showLayout() {
		// desktopSize is a percentage that scales the window against the screen size. For
		// example, 1080x1920 at 50 gives a 540x960 window.
		float size = (float)settings.desktopSize/100;
		// A system-alert window draws over other apps. Not focusable leaves key input to the app
		// below, and no-limits lets a drag push the window partly off screen.
		layoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format= PixelFormat.TRANSLUCENT;
		layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.width = (int) (screenWidth*size);
		layoutParams.height =(int) (screenHeight*size);
		layoutParams.gravity=Gravity.LEFT | Gravity.TOP;
		windowManager.addView(layout, layoutParams);
		// The model resumes only once its window is attached, matching the pause done on hide.
		desktopManager.onResume();
		desktopManager.requestPrefReload();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request re-evaluates the mode, so a later startService from BootReceiver
		// applies the current settings.
		updateDesktopMode();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Pending show/hide messages are dropped first, so none runs against the window after it
		// is removed here. desktopShown may then differ from the window, so the window's own
		// parent tells whether it is attached.
		messageHandler.removeMessages(DesktopHandler.HIDE_DESKTOP);
		messageHandler.removeMessages(DesktopHandler.SHOW_DESKTOP);
		stopService(new Intent(this, WindowChangeDetectingService.class));
		// The window is attached exactly when the layout has a parent, whatever desktopShown says.
		if(layout.getParent()!=null){
			windowManager.removeView(layout);
		}
		unregisterReceiver(screenReceiver);
		// The last drag position is written back so that the next onCreate places the window where
		// it was left.
		savedPosition.x=layoutParams.x;
		savedPosition.y=layoutParams.y;
		SettingsStore.saveDesktopPosition(this, savedPosition);
		com.umeng.analytics.MobclickAgent.onEvent(this, TAG, "Stop");
		super.onDestroy();
	}

	/**
	 * Sets the flag before posting, so calls repeated before the handler runs post only one show
	 * message.
	 */
	final void showDesktop(){
		if(!desktopShown){
			desktopShown = true;
			messageHandler.sendEmptyMessage(DesktopHandler.SHOW_DESKTOP);
		}
	}

	/**
	 * Mirror of showDesktop: only a shown state posts a hide, so a second hide never removes a
	 * window twice.
	 */
	final void hideDesktop(){
		if(desktopShown){
			desktopShown = false;
			messageHandler.sendEmptyMessage(DesktopHandler.HIDE_DESKTOP);	
		}
	}

	/**
	 * A screen that is off always hides. Otherwise mode 0 hides, mode 1 shows, and any other value
	 * leaves the current state. In mode 0 the receiver may still show the window over the home
	 * screen.
	 */
	final void updateDesktopMode(){
		if (!screenOn) {
			hideDesktop();
		} else{
			switch(settings.desktopMode)
			{
			case 0:
				hideDesktop();
				break;
			case 1:
				showDesktop();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press arms dragging for the rest of this gesture; ACTION_DOWN and ACTION_UP both
		// reset it.
		dragging = true;
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The model view gets every touch first, including those that move the window.
		modelView.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startWindowX=layoutParams.x;
			startWindowY=layoutParams.y;
			touchDownX=event.getRawX();
			touchDownY=event.getRawY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:	
			if (dragging) {
				// The window moves by the finger's raw travel since ACTION_DOWN. For example, a
				// window at (50,60), pressed at (100,200) and moved to (130,180), goes to (80,40).
				float newXPosition = event.getRawX()-touchDownX;
				float newYPosition = event.getRawY()-touchDownY;
				newXPosition+=startWindowX;
				newYPosition+=startWindowY;
				moveTo(newXPosition,newYPosition);
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		}
		// Returning false lets the view's own touch handling run, which is what detects the long
		// click that arms dragging.
		return false;
	}

	private void moveTo(float newXPosition, float newYPosition) {
		// The float-to-int cast truncates toward zero, so fractional pixels are dropped.
		layoutParams.x=(int) newXPosition;
		layoutParams.y=(int) newYPosition;
		windowManager.updateViewLayout(layout, layoutParams);
	}

}
