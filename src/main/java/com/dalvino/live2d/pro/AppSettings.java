package com.dalvino.live2d.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvino.live2d.util.FileLoader;

import java.util.Set;

/**
 * Singleton holding preference values; fields keep their defaults until load runs, and load needs
 * Live2DApplication.onCreate to have set the instance.
 */
public final class AppSettings {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;
    public static final String PREFS_NAME = "live2d_setting";
    private static AppSettings instance = null;
    public String[] hiddenItems;
    public String[] hiddenPackages;
    public String[] hiddenCharacters;

    public boolean enableSound = true;
    /**
     * The field default is true, but load falls back to false when the key is missing.
     */
    public boolean enableWallpaper = true;
    public boolean enableAutoPlay = false;
    public boolean enableMotion = true;
    public boolean enableIdleMotion = false;
    public boolean enableLipSync = true;
    public boolean enableAnimation = true;
    public boolean enableDebug = false;
    /**
     * scaleLevel, maxFps, storageLocation, themeStyle and quality are stored as strings and
     * parsed, so a non-numeric value makes load throw NumberFormatException.
     */
    public int scaleLevel = 10;
    public boolean enableVibration = false;
    public int maxFps = 10;
    public boolean enableNotification = false;
    public boolean enableFullscreen = false;
    public int storageLocation = 0;
    public int themeStyle = 0;
    public boolean startWallpaperService = false;
    public int transparency = 50;
    public int quality = 0;
    /**
     * Whether a picked background image is scaled to 512, 1024 or 2048 after the square crop.
     */
    public boolean backgroundOption = true;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public final void load() {
        final Context context = Live2DApplication.getInstance().getApplicationContext();

        // MODE_MULTI_PROCESS makes each load re-read values written by another process of the app.
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_MULTI_PROCESS);
        enableSound = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_SOUND), true);
        enableWallpaper = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_WALLPAPER),
                false);
        enableAutoPlay = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_AUTO_PLAY),
                false);
        Set<String> hiddenItemsSet = prefs.getStringSet(
                context.getString(R.string.PREFS_KEY_HIDDEN_ITEMS), null);
        // Unlike hiddenPackages and hiddenCharacters, hiddenItems is not reset first, so an empty
        // or missing set keeps the previous array.
        if (hiddenItemsSet != null && hiddenItemsSet.size() > 0) {
            hiddenItems = hiddenItemsSet.toArray(new String[0]);
        }

        enableMotion = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_MOTION),
                true);
        enableIdleMotion = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_IDLE_MOTION),
                false);
        enableLipSync = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_LIPSYNC),
                true);
        enableAnimation = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_ANIMATION),
                true);
        enableDebug = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_DEBUG), false);
        scaleLevel = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_SCALE_LEVEL), "10"));

        // Reset so that an empty or missing set clears the list.
        hiddenPackages = null;
        Set<String> hiddenPackagesSet = prefs.getStringSet(
                context.getString(R.string.PREFS_KEY_HIDDEN_PACKAGES), null);
        if (hiddenPackagesSet != null && hiddenPackagesSet.size() > 0) {
            hiddenPackages = hiddenPackagesSet.toArray(new String[0]);
        }

        enableVibration = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_VIBRATION),
                false);
        maxFps = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_MAX_FPS), "10"));
        enableNotification = prefs.getBoolean(
                context.getString(R.string.PREFS_KEY_ENABLE_NOTIFICATION), false);

        hiddenCharacters = null;
        Set<String> hiddenCharactersSet = prefs.getStringSet(
                context.getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS), null);
        if (hiddenCharactersSet != null && hiddenCharactersSet.size() > 0) {
            hiddenCharacters = hiddenCharactersSet.toArray(new String[0]);
        }
        enableFullscreen = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_FULLSCREEN),
                false);
        // The default comes from FileLoader.getStorageType, turned into a string so it parses like
        // a stored value.
        storageLocation = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_STORAGE_LOCATION), "" +
                FileLoader.getStorageType()));
        themeStyle = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_THEME_STYLE), "0"));
        startWallpaperService = prefs.getBoolean(
                context.getString(R.string.PREFS_KEY_START_WALLPAPER_SERVICE), false);
        // Unlike the other numbers, transparency is stored as an int.
        transparency = prefs.getInt(context.getString(R.string.PREFS_KEY_TRANSPARENCY), 50);
        quality = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_QUALITY), "0"));
        backgroundOption = prefs.getBoolean(
                context.getString(R.string.PREFS_KEY_BACKGROUND_OPTION), true);
    }

    /**
     * Each of these checks applies the user flags only when isAnimationAllowed(type) is true and
     * otherwise returns true.
     */
    private boolean isSoundAllowed(int type) {
        return isAnimationAllowed(type) ? enableSound : true;
    }

    public final boolean isWallpaperAllowed(int type) {
        return isAnimationAllowed(type) ? enableWallpaper : true;
    }

    public final boolean isAutoPlayAllowed(int type) {
        return isAnimationAllowed(type) ? enableSound && enableAutoPlay : true;
    }

    private boolean isIdleMotionAllowed(int type) {
        return isAnimationAllowed(type) ? enableSound && enableAutoPlay && enableMotion : true;
    }

    private boolean isLipSyncAllowed(int type) {
        return isAnimationAllowed(type) ? enableSound && enableAutoPlay && enableIdleMotion : true;
    }

    private boolean isTouchAllowed(int type) {
        return isAnimationAllowed(type) ? enableLipSync : true;
    }

    /**
     * Type 1 is always allowed; any other type follows enableAnimation.
     */
    public final boolean isAnimationAllowed(int type) {
        return type != 1 ? enableAnimation : true;
    }

    /**
     * true selects the NoActionBar_Fullscreen themes; themeStyle 1 picks the Light variant in
     * either case.
     */
    public final int getThemeResId(boolean darkNoActionBar) {
        if (darkNoActionBar)
            return themeStyle == 1 ?
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen :
                    android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen;
        else
            return themeStyle == 1 ?
                    android.R.style.Theme_DeviceDefault_Light :
                    android.R.style.Theme_DeviceDefault;
    }

}
