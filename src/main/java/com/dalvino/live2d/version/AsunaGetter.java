/*
 * Loads Asuna's motion table from a JSON entry and her voice rows from a CSV entry in the
 * expansion archive, then answers play requests by filling a PlaybackState. applyState needs both
 * tables from loadAssets. For tap groups it draws a random id from AsunaVoiceType.tapVoiceIds and
 * looks up that CSV row. The row's event name goes through the motion table to an intro motion,
 * and the row also gives the expression and sound file. Idle groups only get a fixed expression.
 */
package com.dalvino.live2d.version;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.manager.Transform;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.version.entity.AsunaMotionTable;
import com.dalvino.live2d.version.model.ModelLoader;
import com.dalvino.live2d.version.model.PlaybackState;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * SAO中Asuna动画相关
 */
public final class AsunaGetter extends ModelLoader {
	private static AsunaGetter getInstance(String modelComponent, ZipResourceFile expansionFile) {
		if(AsunaGetter.instance == null)
			AsunaGetter.instance = new AsunaGetter(modelComponent, expansionFile);
		return AsunaGetter.instance;
	}
	
	public AsunaGetter(String modelComponent, ZipResourceFile expansionFile) {
		super(modelComponent, expansionFile);
	}
	private static AsunaGetter instance;
	private static final String TAG = "AsunaGetter";			// 用做Log标记
	/**
	 * Keyed by the CSV's first column, so a later row with the same id replaces an earlier one;
	 * stays null if the JSON entry cannot be opened, because loadAssets returns before creating
	 * it.
	 */
	private HashMap<String, TalkEntry> talkEntries;			// 储存CSV解析后的表情&音频数据
	private AsunaMotionTable motionTable;					// 储存json解析后的动作数据
	
	@Override
	protected final void loadAssets(String modelComponent, ZipResourceFile expansionFile) {
		// 解析动作JSON文件
		try {			
			// The entry path is fixed under "Asuna/" rather than built from modelComponent; a null
			// stream returns from the whole method, so the CSV below is never read.
			InputStream inputStream = FileLoader.openExpansionEntry(expansionFile, 
					"Asuna/MotionTable.json_scr", false);
			if(inputStream == null) return;
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String jsonLine, jsonText = "";
			while((jsonLine = reader.readLine()) != null) jsonText += jsonLine;
			reader.close();
			motionTable = new Gson().fromJson(jsonText, AsunaMotionTable.class);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		// 解析音频CSV文件
		talkEntries = new HashMap<String, TalkEntry>();
		try {			
			InputStream inputStream = FileLoader.openExpansionEntry(expansionFile,
					"Asuna/motion_talk_list.csv_scr", false);
			if(inputStream == null) return;
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String lineText;
			while((lineText = reader.readLine()) != null) {
				if(lineText.equals("")) continue;
				// A plain comma split with no quoting: "75,a,F_SMILE,tap,v.ogg" gives five fields,
				// while "75,a,b,c," gives four because split drops trailing empty strings, so that
				// row is skipped; fields beyond the fifth are ignored.
				String[] segments = lineText.split(",");
				if(segments.length >= 5) {
					String voiceId = segments[0];
					String voiceName = segments[1];
					String expressionName = segments[2];
					String voiceCategory = segments[3];
					String voiceSound = segments[4];
					talkEntries.put(voiceId, new TalkEntry(voiceId, voiceName, 
							expressionName, voiceCategory, voiceSound));
				}
			}
			// The IO catches below swallow errors silently, keeping whatever rows were stored
			// before the failure.
			reader.close();
		} catch(FileNotFoundException e) {
		} catch(IOException e) {}
	}
	
	@Override
	public final boolean applyState(PlaybackState state) {
		// Only groups starting with "tap" or "idle" can succeed; any other group returns false and
		// leaves the state untouched.
		boolean success = false;
		if(talkEntries == null || motionTable == null)
			return success;
		// An id with no CSV row makes the whole call fail.
		if(state.motionGroup.startsWith("tap")) {
			// Math.random() is in [0, 1), so with the 18 tap ids the index runs 0 to 17 and always
			// stays in range.
			int randomIndex = (int)(Math.random() * AsunaVoiceType.tapVoiceIds.length);
			TalkEntry entry = talkEntries.get(AsunaVoiceType.tapVoiceIds[randomIndex]);
			if(entry == null) return success;
			
			// Null when no motion-table item has this event name; the call still reports success
			// with a null motion file.
			state.motionFile = getIntroMotionName(entry.eventName);
			state.expressionName = entry.expression;
			// The CSV stores bare file names, which are resolved under the fixed "Asuna/sounds/"
			// folder.
			state.voicePath = "Asuna/sounds/" + entry.soundFile;
			success = true;
		} else if(state.motionGroup.startsWith("idle")) {
			// Idle sets only the expression; motion file and voice path keep whatever the caller
			// put in the state.
			state.expressionName = "F_NOMAL";
			success = true;
		}
		return success;
	}

	@Override
	public final boolean lipSync() {
		return true;
	}
	
	/**
	 * 通过事件名称查找对应的开场动作名
	 */
	private String getIntroMotionName(String eventName) {
		// Linear scan where the first item with an equal eventName wins; null when the table or
		// its items did not load or nothing matches.
		if(motionTable == null || motionTable.items == null) return null;
		for(AsunaMotionTable.AsunaMotion motion : motionTable.items) {
			if(eventName.equals(motion.eventName))
				return motion.introMotionName;
		}
		return null;
	}
	
	@Override
	public final void adjustTransform(Transform trans) {
		// Assigns fixed values, discarding whatever offset and scale the transform held, unlike
		// NaviGetter which multiplies them.
		trans.offsetY = -0.6f;
		trans.scale = 2.65f;
	}

	@Override
	public final boolean resolveUseBox(boolean useBox) {
		// Ignores the argument and always answers true.
		return true;
	}
}
