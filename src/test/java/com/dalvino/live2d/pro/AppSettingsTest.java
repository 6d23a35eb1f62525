/*
 * Checks that AppSettings.load() copies values stored in the AppSettings.PREFS_NAME preferences
 * into the fields of the AppSettings singleton. The test first writes one value under each of
 * several resource-string keys and checks where each one lands, including strings parsed to ints
 * and string sets turned into arrays. It then empties both string sets and reloads, showing that
 * the two set-backed fields react differently to an empty set. Both loads go through the same
 * singleton, so the test resets the field it leaves set before it ends.
 */
package com.dalvino.live2d.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void loadReadsTheStoredValues() {
        Context app = RuntimeEnvironment.getApplication();
        // The application Robolectric builds must be the one Live2DApplication records, so code
        // that reaches the context through getInstance() reads these same preferences.
        assertSame(app, Live2DApplication.getInstance());
        Set<String> tap = Collections.singleton("tap");
        Set<String> none = Collections.emptySet();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, 0);
        // commit() writes synchronously, so load() below sees every value; the scale and storage
        // values are stored as strings, and the assertions show load() parsing them to the ints 30
        // and 1.
        prefs.edit().putBoolean(app.getString(R.string.PREFS_KEY_ENABLE_DEBUG), true)
                .putString(app.getString(R.string.PREFS_KEY_SCALE_LEVEL), "30")
                .putString(app.getString(R.string.PREFS_KEY_STORAGE_LOCATION), "1")
                .putInt(app.getString(R.string.PREFS_KEY_TRANSPARENCY), 70)
                .putStringSet(app.getString(R.string.PREFS_KEY_HIDDEN_ITEMS), tap)
                .putStringSet(app.getString(R.string.PREFS_KEY_HIDDEN_PACKAGES), tap)
                .putBoolean(app.getString(R.string.PREFS_KEY_BACKGROUND_OPTION), false).commit();
        AppSettings settings = AppSettings.getInstance();
        settings.load();
        // The boolean stored under the debug key is read into enableBackgroundChange.
        assertTrue(settings.enableBackgroundChange);
        assertEquals(30, settings.backgroundChangeMinutes);
        assertEquals(1, settings.storageLocation);
        assertEquals(70, settings.desktopSize);
        // The set stored under the hidden-items key comes back as the chosenBackgrounds array.
        assertArrayEquals(new String[] {"tap"}, settings.chosenBackgrounds);
        assertFalse(settings.scalePickedImage);
        // a key that was never stored reads its fallback
        assertFalse(settings.enableWallpaper);

        // an emptied set clears the chosen backgrounds but keeps the motion prefixes
        prefs.edit().putStringSet(app.getString(R.string.PREFS_KEY_HIDDEN_ITEMS), none)
                .putStringSet(app.getString(R.string.PREFS_KEY_HIDDEN_PACKAGES), none).commit();
        settings.load();
        assertNull(settings.chosenBackgrounds);
        // The hidden-packages set feeds motionEvents, which still holds the array from the first
        // load after its set was emptied.
        assertArrayEquals(new String[] {"tap"}, settings.motionEvents);
        settings.motionEvents = null; // the singleton outlives this test
    }
}
