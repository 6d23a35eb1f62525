/*
 * Loads every navigator character and a shared voice-line table from two CSV entries. It then
 * serves play requests for whichever character setAssetName picked. Each play picks a random
 * motion entry of the group from the NaviModelSetting built by parseSetting. That entry's msg_id
 * names a row of the voice table, and the current character's line in that row supplies the text
 * and audio path. All characters share the row layout and differ only in which column pair they
 * read.
 */
package com.dalvino.live2d.version;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.manager.Transform;
import com.dalvino.live2d.util.AppUtils;
import com.dalvino.live2d.util.CsvReader;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.version.model.ModelLoader;
import com.dalvino.live2d.version.model.PlaybackState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.telvifen.utils.android.ModelSetting;

/**
 * 导航员模型的角色数据加载类
 * 加载所有的角色的数据，并通过setAssetName来识别当前选中的角色
 * 并针对当前的角色选择语音及指定语音条目
 */
public final class NaviGetter extends ModelLoader {
	public NaviGetter(String modelComponent, ZipResourceFile expansionFile) {
		super(modelComponent, expansionFile);
	}	
	private static final String naviFileName = "navi.csv.txt";
	private static final String naviCommentFileName = "navi_comment_cl.csv.txt";
	private static final String voiceFolder = "voice/";

	private List<NaviCharacter> characters;
	private NaviCharacter currentCharacter;
	private NaviModelSetting modelSetting;
	
	@Override
	protected final void loadAssets(String modelComponent, ZipResourceFile expansionFile) {
		characters = new ArrayList<NaviCharacter>();
		try {
			InputStream inputStream = FileLoader.openExpansionEntry(expansionFile, naviFileName, false);
			// Returning here leaves characters empty, so setAssetName finds no match and
			// applyState keeps returning false.
			if(inputStream == null) return;
			List<List<String>> stringTable = CsvReader.read(inputStream);
			// Characters must be read before voice lines, because readVoiceLines takes its number
			// of column pairs from characters.size().
			this.readCharacters(stringTable);
			inputStream = FileLoader.openExpansionEntry(expansionFile, naviCommentFileName, false);
			if(inputStream == null) return;
			stringTable = CsvReader.read(inputStream);
			this.readVoiceLines(stringTable);
		} catch (IOException e) {				
			e.printStackTrace();
		}
	}
	
	/**
	 * 载入所有角色到内存中
	 * @param stringTable 从第2行起每行为一个角色，其中列1与name对应，列4与key对应
	 */
	private void readCharacters(List<List<String>> stringTable) {
		// The first two rows are skipped; each remaining row needs at least five cells, or get(4)
		// throws.
		for(int i = 2; i < stringTable.size(); i++) {
			List<String> characterRow = stringTable.get(i);
			characters.add(new NaviCharacter(this, characterRow.get(1), characterRow.get(4)));
		}
	}
	
	/**
	 * 读取表格中的语音文字与语音文件
	 * @param stringTable 从第2行起每行为一条语音，每个角色从列1起依次占两列：语音文字、语音文件名
	 */
	private void readVoiceLines(List<List<String>> stringTable) {
		for(int i = 2; i < stringTable.size(); i++) {
			List<String> voiceRow = stringTable.get(i);
			// The first null or empty row ends the read, so rows after it are never stored.
			if(voiceRow == null || voiceRow.size() == 0) break;
			for(int k = 0; k < characters.size(); k++) {
				// Column 0 is not used; character k = 2, for example, reads text from column 5 and
				// file from column 6.
				int voiceIndex = 1 + k * 2; 
				// Table row 2 is stored under key 1, so a motion's msg_id "1" selects the first
				// line row.
				characters.get(k).voiceLines.put(i - 1, new NaviVoiceLine(this, 
						voiceRow.get(voiceIndex), voiceRow.get(voiceIndex + 1)));
			}
		}
	}
	
	@Override
	public final boolean applyState(PlaybackState state) {
		if(currentCharacter == null) return false;
		// Head taps reuse the body group, and the rewritten name stays in the caller's state.
		if(state.motionGroup.equals("tap_head"))
			state.motionGroup = "tap_body";
		String motionName = state.motionGroup;
		// Picks a uniform index in [0, number of motions in the group); modelSetting must already
		// be set by parseSetting.
		int randomIndex = (int)(Math.random() * modelSetting.getMotionNum(motionName));
		state.motionFile = modelSetting.getMotionFile(motionName, randomIndex);
		state.expressionName = modelSetting.getExpressions(motionName, randomIndex);
		String messageId = modelSetting.getMessageId(motionName, randomIndex);
		if(!AppUtils.isNullOrEmpty(messageId)) {
			// msg_id must be a decimal key that exists in this character's lines, as stored by
			// readVoiceLines.
			NaviVoiceLine line = currentCharacter.voiceLines.get(Integer.parseInt(messageId));
			state.voicePath = line.voicePath;
			// The CSV marks line breaks as "<br>", which become real newlines for display.
			state.serif = line.text.replace("<br>", "\n");
		}
		// Succeeds whenever a character is selected, even when the motion has no msg_id and no
		// voice or text is set.
		return true;
	}

	@Override
	public final boolean lipSync() {
		return true;
	}
	
	@Override
	public final ModelSetting parseSetting(InputStream inputStream) {
		// Kept for applyState, so this must run before the first play request.
		modelSetting = new NaviModelSetting(inputStream);
		return modelSetting;
	}
	
	@Override
	public final void adjustTransform(Transform trans) {
		// Doubles the current values instead of assigning them, so each further call doubles them
		// again.
		trans.offsetY *= 2f;
		trans.scale *= 2f;
	}

	@Override
	public final void setAssetName(String assetName) {
		// Picks the first character whose key equals assetName; with no match the previously
		// selected character stays current.
		super.setAssetName(assetName);
		for(int i = 0; i < characters.size(); i++) {
			if(assetName.equals(characters.get(i).key)) {
				currentCharacter = characters.get(i);
				break;
			}
		}
	}
}
