/*
 * Hosts the Live2D live wallpaper on top of a GL wallpaper service. Each engine request builds a
 * new Live2DManager and a WallpaperEngine and returns the engine the manager's attachView gives
 * back, in mode 1. Creation and destruction report start and stop events to the analytics library.
 */
package com.dalvino.live2d.pro.service;

import android.service.wallpaper.WallpaperService;
import android.util.Log;

import com.dalvino.live2d.manager.Live2DManager;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class Live2DWallpaperService extends GLWallpaperService {

    /**
     * The engine's WallpaperReceiver listens for these actions; the background and costume actions
     * are also fired by the repeating alarms that applySettings sets.
     */
    public static final String UPDATE_ACTION = "action_live2d_update";
    public static final String CHANGE_BG_ACTION = "action_live2d_change_bg";
    public static final String CHANGE_COSTUME_ACTION = "action_live2d_change_costume";
    private Live2DManager manager;

    @Override
    public WallpaperService.Engine onCreateEngine() {
        Log.e("GLEngine", "onCreateEngine " + toString());
        // Every engine request creates its own manager, and this field is overwritten to hold only
        // the latest.
        manager = new Live2DManager(this);
        WallpaperEngine engine = new WallpaperEngine(this);
        // 1: wallpaper mode
        return (WallpaperService.Engine) manager.attachView(engine, this, 1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.umeng.analytics.MobclickAgent.onResume(this);
		com.umeng.analytics.MobclickAgent.onEvent(this, "Live2DWallpaperService", "Start");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.umeng.analytics.MobclickAgent.onPause(this);
		com.umeng.analytics.MobclickAgent.onEvent(this, "Live2DWallpaperService", "Stop");
    }

}
