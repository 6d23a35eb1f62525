/*
 * Reads neptune_setting.json into ShinjigenData through ShinjigenParser, then answers play
 * requests with a random matching event entry. The motion group's prefix picks a trigger key. The
 * current asset's entries are filtered by that trigger and by costume, month, day, birthday and
 * hour conditions. The selected costume comes from DataManager and the clock from Calendar at call
 * time, so the same entry can pass on one call and fail on the next.
 */
package com.dalvino.live2d.version;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Transform;
import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.version.model.ModelLoader;
import com.dalvino.live2d.version.model.PlaybackState;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 《超次元游戏的海王星》模型的语音文件相关
 */
public final class ShinjigenGetter extends ModelLoader{
	public ShinjigenGetter(String modelComponent, ZipResourceFile expansionFile) {
		super(modelComponent, expansionFile);
	}
	private static ShinjigenGetter getInstance(String modelComponent, ZipResourceFile expansionFile) {
		if(ShinjigenGetter.instance == null)
			ShinjigenGetter.instance = new ShinjigenGetter(modelComponent, expansionFile);
		return ShinjigenGetter.instance;
	}
	private static ShinjigenGetter instance;
	private static final String TAG = "ShinjigenGetter";
	private static final String settingFileName = "neptune_setting.json";
	/**
	 * These trigger keys are matched verbatim against the keys of each EventEntry's triggers map,
	 * so they must equal the JSON text exactly.
	 */
	private static final String tapKey = "タッチ時";
	private static final String startKey = "起動時";
	private static final String leaveKey = "放置時";
	private static final String shakeKey = "シェイク";
	private static final String shotKey = "写真撮影時";
	private static final String costumeChangeKey = "衣装切替時";
	private static final String monthKey = "月";
	private static final String dayKey = "日";
	private static final String lineKey = "台詞";
	/**
	 * Holds events keyed by asset name and named time slots; stays null when the setting entry is
	 * missing or reading fails.
	 */
	private ShinjigenData settings;
	
	@Override
	protected final void loadAssets(String modelComponent, ZipResourceFile expansionFile) {
		try {
			// Built from modelComponent, so each model folder carries its own setting file.
			InputStream inputStream = FileLoader.openExpansionEntry(expansionFile, 
					modelComponent + settingFileName, false);
			if(inputStream == null) return;
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String lineText;
			StringBuilder builder = new StringBuilder();
			while((lineText = reader.readLine()) != null)
				builder.append(lineText);
			inputStream.close();
			settings = ShinjigenParser.parse(builder.toString());
		} catch(FileNotFoundException e) {
		} catch(IOException e) {}
	}
	
	@Override
	public final boolean applyState(PlaybackState state) {
		List<EventEntry> entries = null;
		// The six prefixes do not overlap; any other group leaves entries null, and the call
		// returns false.
		if(state.motionGroup.startsWith("tap")) {
			entries = getAvailableLines(tapKey);
		} else if(state.motionGroup.startsWith("shake")) {
			entries = getAvailableLines(shakeKey);
		} else if(state.motionGroup.startsWith("leave")) {
			entries = getAvailableLines(leaveKey);
		} else if(state.motionGroup.startsWith("shot")) {
			entries = getAvailableLines(shotKey);
		} else if(state.motionGroup.startsWith("start")) {
			entries = getAvailableLines(startKey);
		} else if(state.motionGroup.startsWith("cos_change")) {
			// 切换衣装
			entries = getAvailableLines(costumeChangeKey);
		}
		
		boolean success = false;
		// Both null, for an asset with no data, and an empty list, when no entry passes the
		// filters, leave the state untouched.
		if(entries != null && entries.size() != 0) {
			int randomIndex = (int)(Math.random() * entries.size());
			EventEntry entry = entries.get(randomIndex);
			state.motionFile = entry.motionName;
			// Voice names in the JSON carry no extension; ".ogg" is appended here.
			state.voicePath = entry.voiceFile + ".ogg";
			// One-second fades in and out are set only when an entry is actually played.
			state.fadeInMillis = 1000;
			state.fadeOutMillis = 1000;
			// A matching entry without a line text still plays, leaving serif unchanged.
			if(entry.texts.containsKey(lineKey))
				state.serif = entry.texts.get(lineKey);
			success = true;
		}
		return success;
	}
	
	/**
	 * 根据关键字来返回所有满足条件的语音对象
	 * @param keyWord 指定的语音类型关键字
	 * @return 满足条件的语音对象列表，当前角色无数据时返回null
	 */
	private List<EventEntry> getAvailableLines(String keyWord) {
		// assetName comes from the base class, so setAssetName must have picked an asset present
		// in the JSON.
		List<EventEntry> entries = settings.events.get(this.assetName);
		if(entries == null) return null;
		List<EventEntry> availableEntries = new ArrayList<EventEntry>();
		for(int i = 0; i < entries.size(); i++) {
			EventEntry entry = entries.get(i);
			if(!this.isAvailable(entry))
				continue;
			// An entry is kept when its triggers map has the key at all; the value under the key
			// is not read here.
			if(entry.triggers.containsKey(keyWord))
				availableEntries.add(entry);
		}
		return availableEntries;
	}
	
	/**
	 * 依次检查衣装、日期、时间段等条件来测试语音对象是否可用
	 */
	private boolean isAvailable(EventEntry eventEntry) {
		String currentCostumePath = DataManager.getInstance().getSelectedCostumeName();
		// The entry's costume path must start with the selected costume name: with "nep_a"
		// selected, "nep_a/tex" passes and "nep_b/tex" fails; with none selected, any entry that
		// names a costume is rejected.
		if(eventEntry.costumePath != null && (currentCostumePath == null
				|| !eventEntry.costumePath.startsWith(currentCostumePath)))
			return false;
		// Calendar.MONTH is 0-based, hence the +1; the comparison is on strings, so a stored "3"
		// matches March but "03" never matches.
		if(eventEntry.dateConditions.containsKey(monthKey) && !eventEntry.dateConditions.get(monthKey).equals(
				 "" + (Calendar.getInstance().get(Calendar.MONTH) + 1)))
			return false;
		// DAY_OF_MONTH is already 1-based and is compared as an unpadded string the same way.
		if(eventEntry.dateConditions.containsKey(dayKey) && !eventEntry.dateConditions.get(dayKey).equals(
				"" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))
			return false;
		// Birthday entries are never played.
		if(eventEntry.birthday > 0) return false;
		
		// A slot name missing from the timeSlots map is not checked, so such an entry passes this
		// test.
		if(!AppUtils.isNullOrEmpty(eventEntry.timeSlotName)
				&& settings.timeSlots.containsKey(eventEntry.timeSlotName)) {
			TimeSlot timeSlot = settings.timeSlots.get(eventEntry.timeSlotName);
			int startTime = timeSlot.startTime;
			int endTime = timeSlot.endTime;
			int currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Whole hours, inclusive at both ends: a slot of 6 to 11 matches from 6:00 through
			// 11:59.
			boolean insideTime = currentTime >= startTime && currentTime <= endTime;
			if(!insideTime) return false;
		}
		return true;
	}

	@Override
	public final boolean lipSync() {
		return true;
	}

	@Override
	public final void adjustTransform(Transform trans) {
		// Fixed values replace the transform's current offset and scale.
		trans.offsetY = -0.5f;
		trans.scale = 3.35f;
	}

	@Override
	public final boolean resolveUseBox(boolean useBox) {
		return true;
	}
	
}
