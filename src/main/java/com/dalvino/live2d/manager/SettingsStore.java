/*
 * Persists app settings in SharedPreferences opened with MODE_MULTI_PROCESS, and a user config
 * object as a Gson JSON file. Per-character settings go to a preference file named after the
 * character id, a selection goes to a file the caller names, and the desktop position goes to
 * PREF_DESKTOP_DATA. Every public method is static synchronized, so calls within one process are
 * serialized on the class. Each preference save ends with commit, which writes before returning.
 * Preference loads never fail on absent data: each missing key falls back to a fixed default.
 */
package com.dalvino.live2d.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.util.FileLoader;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SettingsStore {
	
	public static final String PREF_DEFAULT = "pref";
	public static final String PREF_DESKTOP = "pref_desktop";
	public static final String PREF_DESKTOP_DATA = "deskdata";
	
	private static final String KEY_CHARACTER = "cha";
	private static final String KEY_COSTUME = "cos";
	private static final String KEY_BACKGROUND = "bg";
	private static final String KEY_EXPRESSION = "exp";
	private static final String KEY_POS_X = "pos_x";
	private static final String KEY_POS_Y = "pos_y";
	private static final String KEY_SCALE = "scale";
	
	private static final String KEY_X = "x";
	private static final String KEY_Y = "y";
	private static final String KEY_FIXED = "fixed";
	
	/**
	 * KEY_CHARACTER marks a file as saved, because saveCharacterPrefs and saveCharacterSelection
	 * both always write it.
	 */
	private static boolean hasPrefs(
			final Context context, 
			final String prefName){
		final SharedPreferences prefs = context.getSharedPreferences(
				prefName, 
				Context.MODE_MULTI_PROCESS);
		return prefs.contains(KEY_CHARACTER);
	}
	
	/**
	 * The same check on the file saveCharacterPrefs uses, which is named by the decimal id; id 7
	 * maps to file "7".
	 */
	private static boolean hasCharacterPrefs(
			final Context context, 
			final int characterId){
		final SharedPreferences prefs = context.getSharedPreferences(
				String.valueOf(characterId), 
				Context.MODE_MULTI_PROCESS);
		return prefs.contains(KEY_CHARACTER);
	}

	public static synchronized CharacterSettings loadCharacterPrefs(
			final Context context, 
			final int characterId) {
		final CharacterSettings settings = new CharacterSettings();
		final SharedPreferences prefs = context.getSharedPreferences(
				String.valueOf(characterId), 
				Context.MODE_MULTI_PROCESS
				);
		settings.characterId = prefs.getInt(KEY_CHARACTER, 0);
		// Defaults when nothing was saved: character 0, expression -1, position 0,0 and scale 2.
		settings.expressionId = prefs.getInt(KEY_EXPRESSION, -1);
		settings.posX = prefs.getFloat(KEY_POS_X, 0);
		settings.posY = prefs.getFloat(KEY_POS_Y, 0);
		settings.scale = prefs.getFloat(KEY_SCALE, 2);
		return settings;
	}
	
	/**
	 * Takes the context last, unlike loadCharacterPrefs; the file is chosen by the characterId
	 * argument, not by settings.characterId.
	 */
	public static synchronized void saveCharacterPrefs(
			final CharacterSettings settings, 
			final int characterId, 
			final Context context){
		final SharedPreferences.Editor editor = context.getSharedPreferences(
				String.valueOf(characterId), 
				Context.MODE_MULTI_PROCESS
				).edit();
		editor.putInt(KEY_CHARACTER, settings.characterId);
		editor.putInt(KEY_EXPRESSION, settings.expressionId);
		editor.putFloat(KEY_POS_X, settings.posX);
		editor.putFloat(KEY_POS_Y, settings.posY);
		editor.putFloat(KEY_SCALE, settings.scale);
		editor.commit();
	}
	
	public static synchronized CharacterSelection loadCharacterSelection(
			final Context context,
			final String name) {
		// The modified flag is neither read nor written here, so it is always false on the
		// returned object.
		final CharacterSelection selection = new CharacterSelection();
		final SharedPreferences prefs = context.getSharedPreferences(
				name, 
				Context.MODE_MULTI_PROCESS
				);
		selection.characterId = prefs.getInt(KEY_CHARACTER, 0);
		selection.costumeId = prefs.getInt(KEY_COSTUME, 0);
		selection.backgroundId = prefs.getInt(KEY_BACKGROUND, 0);
		return selection;
	}
	
	public static synchronized void saveCharacterSelection(
			final Context context,
			final String name,
			final CharacterSelection selection){
		final SharedPreferences.Editor editor = context.getSharedPreferences(
				name, 
				Context.MODE_MULTI_PROCESS
				).edit();
		editor.putInt(KEY_CHARACTER, selection.characterId);
		editor.putInt(KEY_COSTUME, selection.costumeId);
		editor.putInt(KEY_BACKGROUND, selection.backgroundId);
		editor.commit();
	}
	
	public static synchronized void saveDesktopPosition(
			final Context context,
			final DesktopPosition position){
		final SharedPreferences.Editor editor = context.getSharedPreferences(
				PREF_DESKTOP_DATA,
				Context.MODE_MULTI_PROCESS
				).edit();
		editor.putInt(KEY_X, position.x);
		editor.putInt(KEY_Y, position.y);
		editor.putBoolean(KEY_FIXED, position.fixed);
		editor.commit();
	}
	
	public static synchronized DesktopPosition loadDesktopPosition(final Context context) {
		final DesktopPosition position = new DesktopPosition();
		final SharedPreferences prefs = context.getSharedPreferences(
				PREF_DESKTOP_DATA, 
				Context.MODE_MULTI_PROCESS
				);
		position.x = prefs.getInt(KEY_X, 0);
		position.y = prefs.getInt(KEY_Y, 0);
		// Defaults to 0,0 and not fixed when no position was saved.
		position.fixed = prefs.getBoolean(KEY_FIXED, false);
		return position;
	}
	
	/**
	 * Returns null when file "ud" is absent or reading fails.
	 */
	public static synchronized UserConfig loadUserData(){
		UserConfig data = null;
		final File saveFile = new File(Live2DApplication.getInstance().getFilesDir(), "ud");
		if(!saveFile.exists()) return data;
		try {
			final InputStream fin = new FileInputStream(saveFile);
			final byte[] binary = new byte[fin.available()];
			fin.read(binary);
			// The bytes pass through FileLoader.transformBytes, with the same flag saveUserData
			// uses before writing, before the JSON is parsed.
			FileLoader.transformBytes(binary, true);
			fin.close();
			final Gson json = new Gson();
			// Decoded with the platform default charset, which matches how saveUserData encodes
			// it.
			data = json.fromJson(new String(binary), UserConfig.class);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Errors are printed and not rethrown, so the caller gets no signal that a save failed.
	 */
	public static synchronized void saveUserData(final UserConfig data){
		final File saveFile = new File(Live2DApplication.getInstance().getFilesDir(), "ud");
		saveFile.deleteOnExit();
		try {
			final OutputStream fout = new FileOutputStream(saveFile);
			final Gson json = new Gson();
			// Serialized against UserConfig's declared type, then encoded with the default charset
			// and passed through transformBytes before writing.
			final String dataInJson = json.toJson(data, UserConfig.class);
			final byte[] binary = dataInJson.getBytes();
			FileLoader.transformBytes(binary, true);
			fout.write(binary);
			fout.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
