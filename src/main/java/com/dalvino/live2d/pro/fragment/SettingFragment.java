/*
 * Preference screen backed by a named shared-preferences file opened in multi-process mode.
 * onCreate, and refreshPreferences on each refresh, set the version summary and the list
 * summaries. They also fill the hidden-character and hidden-package choices from DataManager,
 * store defaults for storage location and theme, and attach the change and click listeners. While
 * the fragment is resumed, most preference changes start a background PrefUpdateBroadcastRunnable.
 * Changes to the storage location key start nothing here; onStorageMoved is the path that reloads
 * after a move.
 */
package com.dalvino.live2d.pro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.dalvino.live2d.manager.BackgroundEntry;
import com.dalvino.live2d.manager.CharacterEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;
import com.dalvino.live2d.pro.activity.Refreshable;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.LinkedSparseArray;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Refreshable {
    private PreferenceManager preferenceManager;
    private OptionActivity optionActivity;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.preferenceManager = getPreferenceManager();
        // Every preference on this screen is read from and written to the AppSettings.PREFS_NAME
        // file rather than the default one.
        this.preferenceManager.setSharedPreferencesName(AppSettings.PREFS_NAME);
        // Other processes reading this file reload it instead of keeping a cached copy.
        this.preferenceManager.setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        // Name and mode must be set before this call, because the inflated preferences bind to the
        // manager's file as they are added.
        addPreferencesFromResource(R.xml.pref_setting);
        // "Unknown" stays as the summary if the package lookup fails.
        String version = "Unknown";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.preferenceManager.findPreference(getString(R.string.pref_key_version)).setSummary(version);
        // Shows the chosen entry's label as the summary. If the stored value matches no entry,
        // getEntry returns null and the summary is cleared.
        updateSummary(getString(R.string.PREFS_KEY_MAX_FPS));
        MultiSelectListPreference charactersPref = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS));
        LinkedSparseArray<CharacterEntry> characters = DataManager.getInstance().getCharacters();
        // Both arrays are sized to the character count, so the entries and values stay paired by
        // position.
        String[] characterNames = new String[characters.size()];
        String[] characterValues = new String[characters.size()];
        for (int i = 0; i < characters.size(); i++) {
            characterNames[i] = characters.getValueAt(i).character;
            // Values are list positions as strings, not character keys: the third character is
            // stored as "2". A change in list order therefore makes stored hidden choices point at
            // other characters.
            characterValues[i] = String.valueOf(i);
        }
        charactersPref.setEntries(characterNames);
        charactersPref.setEntryValues(characterValues);
        updateSummary(getString(R.string.PREFS_KEY_SCALE_LEVEL));
        MultiSelectListPreference backgroundsPref = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_PACKAGES));
        LinkedSparseArray<BackgroundEntry> backgrounds = DataManager.getInstance().getBackgrounds();
        String[] backgroundNames = new String[backgrounds.size()];
        String[] backgroundValues = new String[backgrounds.size()];
        for (int i = 0; i < backgrounds.size(); i++) {
            // Backgrounds follow the same rule, with positions as values and names as labels.
            backgroundNames[i] = backgrounds.getValueAt(i).name;
            backgroundValues[i] = String.valueOf(i);
        }
        backgroundsPref.setEntries(backgroundNames);
        backgroundsPref.setEntryValues(backgroundValues);
        ListPreference storagePref = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_STORAGE_LOCATION));
        // The storage type is written only when nothing is stored yet. For example, type 1 is
        // saved as "1", and setValue persists it to the preferences file.
        if (storagePref.getValue() == null) {
            storagePref.setValue("" + FileLoader.getStorageType());
        }
        // Storage location changes go through this listener, not through
        // onSharedPreferenceChanged, which skips that key.
        storagePref.setOnPreferenceChangeListener(new StorageLocationChangeListener(this));
        ListPreference themePref = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_THEME_STYLE));
        if (themePref.getValue() == null) {
            // A missing theme defaults to "0". Writing it here persists the value before any
            // change listener is registered.
            themePref.setValue("0");
        }
        ((SwitchPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_START_WALLPAPER_SERVICE))).setOnPreferenceChangeListener(new WallpaperServiceToggleListener(this));
        // The update entry reacts to clicks, not value changes, so it uses a click listener.
        this.preferenceManager.findPreference(getString(R.string.pref_key_update)).setOnPreferenceClickListener(new UpdateCheckClickListener(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.optionActivity = (OptionActivity) activity;
        this.optionActivity.addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.optionActivity.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means changes made while the screen
        // is paused are not handled by this fragment.
        this.preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Repeats onCreate's filling on the existing screen, without setting the file name or
     * inflating again. Character and background choices thus follow the current DataManager
     * contents after a reload.
     */
    private void refreshPreferences() {
        String version = "Unknown";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.preferenceManager.findPreference(getString(R.string.pref_key_version)).setSummary(version);
        updateSummary(getString(R.string.PREFS_KEY_MAX_FPS));
        MultiSelectListPreference charactersPref = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS));
        LinkedSparseArray<CharacterEntry> characters = DataManager.getInstance().getCharacters();
        String[] characterNames = new String[characters.size()];
        String[] characterValues = new String[characters.size()];
        for (int i = 0; i < characters.size(); i++) {
            characterNames[i] = characters.getValueAt(i).character;
            characterValues[i] = String.valueOf(i);
        }
        charactersPref.setEntries(characterNames);
        charactersPref.setEntryValues(characterValues);
        updateSummary(getString(R.string.PREFS_KEY_SCALE_LEVEL));
        MultiSelectListPreference backgroundsPref = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_PACKAGES));
        LinkedSparseArray<BackgroundEntry> backgrounds = DataManager.getInstance().getBackgrounds();
        String[] backgroundNames = new String[backgrounds.size()];
        String[] backgroundValues = new String[backgrounds.size()];
        for (int i = 0; i < backgrounds.size(); i++) {
            backgroundNames[i] = backgrounds.getValueAt(i).name;
            backgroundValues[i] = String.valueOf(i);
        }
        backgroundsPref.setEntries(backgroundNames);
        backgroundsPref.setEntryValues(backgroundValues);
        ListPreference storagePref = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_STORAGE_LOCATION));
        if (storagePref.getValue() == null) {
            storagePref.setValue("" + FileLoader.getStorageType());
        }
        storagePref.setOnPreferenceChangeListener(new StorageLocationChangeListener(this));
        ListPreference themePref = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_THEME_STYLE));
        if (themePref.getValue() == null) {
            themePref.setValue("0");
        }
        ((SwitchPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_START_WALLPAPER_SERVICE))).setOnPreferenceChangeListener(new WallpaperServiceToggleListener(this));
        this.preferenceManager.findPreference(getString(R.string.pref_key_update)).setOnPreferenceClickListener(new UpdateCheckClickListener(this));
    }

    @Override
    public final void refresh() {
        refreshPreferences();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Max fps change: summary updated, broadcast with false. Theme change: broadcast with
        // true. Storage location change: nothing is done.
        boolean restartApp= false;
        // Only these two keys show their chosen entry as a summary, so only they need it
        // refreshed.
        if (key.equals(getString(R.string.PREFS_KEY_SCALE_LEVEL)) || key.equals(getString(R.string.PREFS_KEY_MAX_FPS))) {
            updateSummary(key);
        }
        // A theme change restarts the app after the reload.
        if (key.equals(getString(R.string.PREFS_KEY_THEME_STYLE))) {
            restartApp = true;
        }
        if (!key.equals(getString(R.string.PREFS_KEY_STORAGE_LOCATION))) {
            reloadDataAsync(restartApp);
        }
    }

    /**
     * Runs once a storage move has finished: the settings are read again, the packages are
     * reloaded from the new place with the pages, and the pref update is sent.
     */
    final void onStorageMoved() {
        // Settings are reloaded first, so the reload below reads the new storage location.
        AppSettings.getInstance().load();
        ((OptionActivity) getActivity()).reloadData();
        // A storage move never asks for a restart.
        reloadDataAsync(false);
    }

    private void reloadDataAsync(boolean restartApp) {
        // Each call starts its own thread with no queue. Two quick changes therefore start two
        // broadcasts that may run in either order.
        new Thread(new PrefUpdateBroadcastRunnable(this, restartApp)).start();
    }

    private void updateSummary(String key) {
        // The key must name a ListPreference, or the cast fails.
        ListPreference listPreference = (ListPreference) this.preferenceManager.findPreference(key);
        listPreference.setSummary(listPreference.getEntry());
    }
}
