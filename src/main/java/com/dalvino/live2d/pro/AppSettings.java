/*
 * Process-wide holder of user preferences read from the live2d_setting SharedPreferences file,
 * plus checks that combine those flags per view type. Fields keep their initializers until load
 * runs; load then reads each one back, falling back to its own defaults, which can differ from the
 * initializers. load takes its context from Live2DApplication.getInstance(), so it can only run
 * after the application has set that instance. Each is…Allowed check first asks appliesTo, and
 * voice and subtitles additionally require both sound and auto-play.
 */
package com.dalvino.live2d.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvino.live2d.util.FileLoader;

import java.util.Set;

public final class AppSettings {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;
    public static final String PREFS_NAME = "live2d_setting";
    /**
     * Created on the first getInstance call, which does no locking.
     */
    private static AppSettings instance = null;
    /**
     * Stays null until a non-empty stored set has been loaded.
     */
    public String[] motionEvents;
    /**
     * After load this is either null, when the stored set is missing or empty, or a non-empty
     * array, never an empty array. The same holds for chosenCharacters.
     */
    public String[] chosenBackgrounds;
    public String[] chosenCharacters;

    public boolean enableSound = true;
    public boolean enableWallpaper = true;
    public boolean enableAutoPlay = false;
    public boolean enableVoice = true;
    public boolean enableSubtitles = false;
    public boolean enableLipSync = true;
    public boolean applyOutsideWallpaper = true;
    public boolean enableBackgroundChange = false;
    /**
     * backgroundChangeMinutes, costumeChangeMinutes, storageLocation, themeStyle and desktopMode
     * are stored as strings and parsed, so a non-numeric value makes load throw
     * NumberFormatException.
     */
    public int backgroundChangeMinutes = 10;
    public boolean enableCostumeChange = false;
    public int costumeChangeMinutes = 10;
    public boolean onlyChosenCharacters = false;
    public boolean enableFullscreen = false;
    public int storageLocation = 0;
    public int themeStyle = 0;
    public boolean startDesktopService = false;
    public int desktopSize = 50;
    public int desktopMode = 0;
    /**
     * Whether a picked background image is scaled to 512, 1024 or 2048 after the square crop.
     */
    public boolean scalePickedImage = true;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public final void load() {
        final Context context = Live2DApplication.getInstance().getApplicationContext();

        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_MULTI_PROCESS);
        enableSound = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_SOUND), true);
        // The fallback here is false even though the field starts as true, so after a first load
        // with no stored key wallpaper is off.
        enableWallpaper = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_WALLPAPER),
                false);
        enableAutoPlay = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_AUTO_PLAY),
                false);
        Set<String> motionEventsSet = prefs.getStringSet(
                context.getString(R.string.PREFS_KEY_HIDDEN_ITEMS), null);
        // Unlike chosenBackgrounds and chosenCharacters, motionEvents is not reset first, so an
        // empty or missing set keeps the previous array.
        if (motionEventsSet != null && motionEventsSet.size() > 0) {
            // Set iteration order decides the array order, so the array order is not stable
            // between loads.
            motionEvents = motionEventsSet.toArray(new String[0]);
        }

        enableVoice = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_MOTION),
                true);
        enableSubtitles = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_IDLE_MOTION),
                false);
        enableLipSync = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_LIPSYNC),
                true);
        applyOutsideWallpaper = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_ANIMATION),
                true);
        enableBackgroundChange = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_DEBUG), false);
        // Example: a stored "15" gives 15, and a missing key parses the fallback "10" to give 10.
        backgroundChangeMinutes = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_SCALE_LEVEL), "10"));

        chosenBackgrounds = null;
        Set<String> chosenBackgroundsSet = prefs.getStringSet(
                context.getString(R.string.PREFS_KEY_HIDDEN_PACKAGES), null);
        if (chosenBackgroundsSet != null && chosenBackgroundsSet.size() > 0) {
            chosenBackgrounds = chosenBackgroundsSet.toArray(new String[0]);
        }

        enableCostumeChange = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_VIBRATION),
                false);
        costumeChangeMinutes = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_MAX_FPS), "10"));
        onlyChosenCharacters = prefs.getBoolean(
                context.getString(R.string.PREFS_KEY_ENABLE_NOTIFICATION), false);

        chosenCharacters = null;
        Set<String> chosenCharactersSet = prefs.getStringSet(
                context.getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS), null);
        if (chosenCharactersSet != null && chosenCharactersSet.size() > 0) {
            chosenCharacters = chosenCharactersSet.toArray(new String[0]);
        }
        enableFullscreen = prefs.getBoolean(context.getString(R.string.PREFS_KEY_ENABLE_FULLSCREEN),
                false);
        // The fallback turns getStorageType's int into a string only to parse it back, so a
        // missing key yields getStorageType() itself.
        storageLocation = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_STORAGE_LOCATION), "" +
                FileLoader.getStorageType()));
        themeStyle = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_THEME_STYLE), "0"));
        startDesktopService = prefs.getBoolean(
                context.getString(R.string.PREFS_KEY_START_WALLPAPER_SERVICE), false);
        // Unlike the other numbers, desktopSize is stored as an int.
        desktopSize = prefs.getInt(context.getString(R.string.PREFS_KEY_TRANSPARENCY), 50);
        desktopMode = Integer.parseInt(prefs.getString(context
                .getString(R.string.PREFS_KEY_QUALITY), "0"));
        scalePickedImage = prefs.getBoolean(
                context.getString(R.string.PREFS_KEY_BACKGROUND_OPTION), true);
    }

    /**
     * Each of these checks applies the user flags only when they apply to the view type and
     * otherwise returns true.
     */
    private boolean isSoundAllowed(int type) {
        return appliesTo(type) ? enableSound : true;
    }

    public final boolean isWallpaperAllowed(int type) {
        return appliesTo(type) ? enableWallpaper : true;
    }

    public final boolean isAutoPlayAllowed(int type) {
        // Example: for type 1, with sound on and auto-play off, this returns false; for type 2
        // with applyOutsideWallpaper off, it returns true whatever the flags are.
        return appliesTo(type) ? enableSound && enableAutoPlay : true;
    }

    private boolean isVoiceAllowed(int type) {
        return appliesTo(type) ? enableSound && enableAutoPlay && enableVoice : true;
    }

    private boolean isSubtitlesAllowed(int type) {
        return appliesTo(type) ? enableSound && enableAutoPlay && enableSubtitles : true;
    }

    private boolean isLipSyncAllowed(int type) {
        return appliesTo(type) ? enableLipSync : true;
    }

    /**
     * The flags always apply to the wallpaper (type 1); any other type follows
     * applyOutsideWallpaper.
     */
    public final boolean appliesTo(int type) {
        return type != 1 ? applyOutsideWallpaper : true;
    }

    /**
     * When the argument is true, the fullscreen no-action-bar variants are returned, otherwise the
     * plain ones. themeStyle 1 selects the Light variant, and any other value selects the
     * non-Light one.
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
