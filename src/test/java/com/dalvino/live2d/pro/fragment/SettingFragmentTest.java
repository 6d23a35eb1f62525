/*
 * Tests the settings page, option page 2: a tap or a dialog change is written to SharedPreferences
 * and announced by a broadcast, and the storage choice moves the package file between the internal
 * files folder and the external one. Helpers find the SettingFragment, click preference rows by
 * key, call the storage preference's change listener as its dialog would, and wait for the running
 * count of broadcasts. Each check on a move or reload polls until the expected state arrives.
 */
package com.dalvino.live2d.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file that AppSettings reads, so tests can set and check values directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, 0);

    /**
     * Finds the page by type among the activity's fragments, or returns null if none is added.
     */
    private static SettingFragment settings(OptionActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) return (SettingFragment) fragment;
        }
        return null;
    }

    /** Taps the preference row of the key on the settings page. */
    private static void tap(OptionActivity activity, int key) {
        // Rows come from the fragment's preference list view; every row whose key equals the
        // resource's string is clicked, with no row view passed.
        ListView list = (ListView) settings(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (activity.getString(key).equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Chooses the storage entry as the list dialog does when it closes on a choice. */
    private static void chooseStorage(OptionActivity activity, String value) {
        ListPreference storage = (ListPreference) settings(activity).findPreference(activity.getString(R.string.PREFS_KEY_STORAGE_LOCATION));
        // The value is stored only when the listener accepts it, as ListPreference does, so a
        // refused change keeps the old value.
        if (storage.getOnPreferenceChangeListener().onPreferenceChange(storage, value)) {
            storage.setValue(value);
        }
    }

    /** Waits for the count of pref updates, so none is left to arrive in a later test. */
    private static void waitForBroadcasts(final int count) throws Exception {
        TestPackages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int sent = 0;
                // Counts every broadcast of this action the application has sent so far, so the
                // count is cumulative: the second change waits for 2, not 1.
                for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("action_live2d_pref_update".equals(intent.getAction())) sent++;
                }
                return sent == count;
            }
        });
    }

    @Test
    public void changingASettingStoresItAndBroadcasts() throws Exception {
        final OptionActivity activity = OptionScreens.open(2);
        // a package added while the page is open: "Refresh" lists its character
        TestPackages.installLpk();
        shadowOf(activity).clickMenuItem(100);
        TestPackages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CharSequence[] entries = ((MultiSelectListPreference) settings(activity)
                        .findPreference(activity.getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS))).getEntries();
                // Exactly one entry, the installed package's character, must appear once the
                // refresh has run.
                return entries.length == 1 && TestPackages.CHARACTER.equals(entries[0]);
            }
        });

        // The switch starts off, so one tap turns it on.
        tap(activity, R.string.PREFS_KEY_ENABLE_DEBUG);
        assertTrue(prefs.getBoolean(app.getString(R.string.PREFS_KEY_ENABLE_DEBUG), false));
        waitForBroadcasts(1);
        // the viewer reads the process's settings, loaded again with the change
        assertTrue(AppSettings.getInstance().enableBackgroundChange);

        // the overlay size is stored as an int when its dialog is confirmed
        tap(activity, R.string.PREFS_KEY_TRANSPARENCY);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.alphaSeekBar)).setProgress(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 50 is only getInt's default, so reading 30 proves that the value was stored.
        assertEquals(30, prefs.getInt(app.getString(R.string.PREFS_KEY_TRANSPARENCY), 50));
        waitForBroadcasts(2);
    }

    /** Waits until the package sits in dir alone and the app reads it from there. */
    private void waitForPackagesIn(final File dir, final File other, final int storage) throws Exception {
        TestPackages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                DataManager data = DataManager.getInstance();
                // All of these must hold at once: the file sits only in dir, the setting has
                // switched, loading is over and the single character is read from dir.
                return new File(dir, "test.lpk").exists() && !new File(other, "test.lpk").exists()
                        && AppSettings.getInstance().storageLocation == storage && !data.isLoading()
                        && data.getCharacters().size() == 1
                        && data.getCharacters().getValueAt(0).packageFile.startsWith(dir.getPath());
            }
        });
    }

    @Test
    public void storageMovesThePackagesBothWays() throws Exception {
        File internal = app.getFilesDir();
        File sd = app.getExternalFilesDir(null);
        // Here "1" stands for the internal files folder and "0" for the external one, as the waits
        // below check; the package is installed after "1" is loaded.
        prefs.edit().putString(app.getString(R.string.PREFS_KEY_STORAGE_LOCATION), "1").commit();
        AppSettings.getInstance().load();
        TestPackages.installLpk();
        // A new DataManager reads the package just installed.
        DataManager.createInstance();
        OptionActivity activity = OptionScreens.open(2);

        // Moves the package from internal to external, then back, each move with its own
        // broadcast.
        chooseStorage(activity, "0");
        waitForPackagesIn(sd, internal, 0);
        waitForBroadcasts(1);
        chooseStorage(activity, "1");
        waitForPackagesIn(internal, sd, 1);
        waitForBroadcasts(2);
    }

    @Test
    public void aMoveToMissingStorageIsRefused() throws Exception {
        prefs.edit().putString(app.getString(R.string.PREFS_KEY_STORAGE_LOCATION), "1").commit();
        AppSettings.getInstance().load();
        File lpk = TestPackages.installLpk();
        DataManager.createInstance();
        OptionActivity activity = OptionScreens.open(2);
        // no sd card: the app has no external files folder to move to
        ShadowEnvironment.setExternalStorageState("unknown");

        // The listener refuses the change and reports it with a toast.
        chooseStorage(activity, "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法切换存储路径", ShadowToast.getTextOfLatestToast());
        // The stored value, the package file and the character list all stay as before.
        assertEquals("1", prefs.getString(app.getString(R.string.PREFS_KEY_STORAGE_LOCATION), null));
        assertTrue(lpk.exists());
        assertFalse(DataManager.getInstance().getCharacters().isEmpty());
    }
}
