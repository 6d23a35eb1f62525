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

/**
 * Preference screen stored in the "live2d_setting" file. Most changes trigger a reload on a
 * background thread.
 */
public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Refreshable {
    private PreferenceManager preferenceManager;
    private OptionActivity optionActivity;

    @Override // android.preference.PreferenceFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.preferenceManager = getPreferenceManager();
        this.preferenceManager.setSharedPreferencesName(AppSettings.PREFS_NAME);
        // Other processes reading this file reload it instead of keeping a cached copy.
        this.preferenceManager.setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        addPreferencesFromResource(R.xml.pref_setting);
        // Shown as the version summary if the package lookup fails.
        String version = "Unknown";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.preferenceManager.findPreference(getString(R.string.pref_key_version)).setSummary(version);
        updateSummary(getString(R.string.PREFS_KEY_MAX_FPS));
        MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS));
        LinkedSparseArray<CharacterEntry> characters = DataManager.getInstance().getCharacters();
        // Entry values are list positions as strings, not character keys. Three characters give
        // "0", "1", "2", so reordering characters changes what a stored selection means.
        String[] strArr = new String[characters.size()];
        String[] strArr2 = new String[characters.size()];
        for (int i = 0; i < characters.size(); i++) {
            strArr[i] = characters.getValueAt(i).character;
            strArr2[i] = String.valueOf(i);
        }
        multiSelectListPreference.setEntries(strArr);
        multiSelectListPreference.setEntryValues(strArr2);
        updateSummary(getString(R.string.PREFS_KEY_SCALE_LEVEL));
        MultiSelectListPreference multiSelectListPreference2 = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_PACKAGES));
        LinkedSparseArray<BackgroundEntry> backgrounds = DataManager.getInstance().getBackgrounds();
        // Backgrounds follow the same position-as-value rule.
        String[] strArr3 = new String[backgrounds.size()];
        String[] strArr4 = new String[backgrounds.size()];
        for (int i2 = 0; i2 < backgrounds.size(); i2++) {
            strArr3[i2] = backgrounds.getValueAt(i2).name;
            strArr4[i2] = String.valueOf(i2);
        }
        multiSelectListPreference2.setEntries(strArr3);
        multiSelectListPreference2.setEntryValues(strArr4);
        ListPreference listPreference = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_STORAGE_LOCATION));
        // A default is written only when nothing is stored, so an earlier user choice is kept.
        if (listPreference.getValue() == null) {
            // The storage type is stored as a string because ListPreference values are strings.
            listPreference.setValue("" + FileLoader.getStorageType());
        }
        listPreference.setOnPreferenceChangeListener(new StorageLocationChangeListener(this));
        ListPreference listPreference2 = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_THEME_STYLE));
        // Defaults to "0" only when no value exists yet.
        if (listPreference2.getValue() == null) {
            listPreference2.setValue("0");
        }
        ((SwitchPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_START_WALLPAPER_SERVICE))).setOnPreferenceChangeListener(new WallpaperServiceToggleListener(this));
        this.preferenceManager.findPreference(getString(R.string.pref_key_update)).setOnPreferenceClickListener(new UpdateCheckClickListener(this));
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.optionActivity = (OptionActivity) activity;
        this.optionActivity.addListener(this);
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        this.optionActivity.removeListener(this);
    }

    @Override // android.preference.PreferenceFragment, android.app.Fragment
    public void onResume() {
        super.onResume();
        // Registered only while resumed and paired with onPause, so no changes are handled while
        // off screen.
        this.preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override // android.preference.PreferenceFragment, android.app.Fragment
    public void onPause() {
        super.onPause();
        this.preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Repeats the setup done in onCreate.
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
        MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS));
        LinkedSparseArray<CharacterEntry> characters = DataManager.getInstance().getCharacters();
        String[] strArr = new String[characters.size()];
        String[] strArr2 = new String[characters.size()];
        for (int i = 0; i < characters.size(); i++) {
            strArr[i] = characters.getValueAt(i).character;
            strArr2[i] = String.valueOf(i);
        }
        multiSelectListPreference.setEntries(strArr);
        multiSelectListPreference.setEntryValues(strArr2);
        updateSummary(getString(R.string.PREFS_KEY_SCALE_LEVEL));
        MultiSelectListPreference multiSelectListPreference2 = (MultiSelectListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_HIDDEN_PACKAGES));
        LinkedSparseArray<BackgroundEntry> backgrounds = DataManager.getInstance().getBackgrounds();
        String[] strArr3 = new String[backgrounds.size()];
        String[] strArr4 = new String[backgrounds.size()];
        for (int i2 = 0; i2 < backgrounds.size(); i2++) {
            strArr3[i2] = backgrounds.getValueAt(i2).name;
            strArr4[i2] = String.valueOf(i2);
        }
        multiSelectListPreference2.setEntries(strArr3);
        multiSelectListPreference2.setEntryValues(strArr4);
        ListPreference listPreference = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_STORAGE_LOCATION));
        if (listPreference.getValue() == null) {
            listPreference.setValue("" + FileLoader.getStorageType());
        }
        listPreference.setOnPreferenceChangeListener(new StorageLocationChangeListener(this));
        ListPreference listPreference2 = (ListPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_THEME_STYLE));
        if (listPreference2.getValue() == null) {
            listPreference2.setValue("0");
        }
        ((SwitchPreference) this.preferenceManager.findPreference(getString(R.string.PREFS_KEY_START_WALLPAPER_SERVICE))).setOnPreferenceChangeListener(new WallpaperServiceToggleListener(this));
        this.preferenceManager.findPreference(getString(R.string.pref_key_update)).setOnPreferenceClickListener(new UpdateCheckClickListener(this));
    }

    @Override
    public final void refresh() {
        refreshPreferences();
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        boolean z= false;
        // These two list preferences show their chosen entry as summary, so the summary is updated
        // on change.
        if (str.equals(getString(R.string.PREFS_KEY_SCALE_LEVEL)) || str.equals(getString(R.string.PREFS_KEY_MAX_FPS))) {
            updateSummary(str);
        }
        // z is true only for the list preference that defaults to "0" above, and is passed on to
        // the reload.
        if (str.equals(getString(R.string.PREFS_KEY_THEME_STYLE))) {
            z = true;
        }
        // Every key except the storage-location one triggers a reload. That one has its own
        // StorageLocationChangeListener.
        if (!str.equals(getString(R.string.PREFS_KEY_STORAGE_LOCATION))) {
            reloadDataAsync(z);
        }
    }

    /**
     * Runs once a storage move has finished: the settings are read again, the packages are
     * reloaded from the new place with the pages, and the pref update is sent.
     */
    final void onStoragePrefUpdateFailed() {
        AppSettings.getInstance().load();
        ((OptionActivity) getActivity()).showPrivacyDialog();
        reloadDataAsync(false);
    }

    private void reloadDataAsync(boolean z) {
        // Starts a new thread per change, so rapid changes run several reloads.
        new Thread(new PrefUpdateBroadcastRunnable(this, z)).start();
    }

    /**
     * The key must name a ListPreference, or the cast throws.
     */
    private void updateSummary(String str) {
        ListPreference listPreference = (ListPreference) this.preferenceManager.findPreference(str);
        listPreference.setSummary(listPreference.getEntry());
    }
}
