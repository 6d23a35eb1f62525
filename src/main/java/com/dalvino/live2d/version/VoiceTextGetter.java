/*
 * Parses voice_text.txt under the model folder into VoiceEntry objects in file order, then on tap
 * or flick plays a random one. The picked value is a 1-based id from BattleGirlVoiceId minus one.
 * It is used as a position in that list, not matched against voiceId, so the file's line order
 * must agree with those ids. The audio file name comes from the chosen entry's own voiceId.
 */
package com.dalvino.live2d.version;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalvino.live2d.manager.Transform;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.version.model.ModelLoader;
import com.dalvino.live2d.version.model.PlaybackState;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 读取voice_text.txt中的语音数据，
 * 在点击或滑动时随机选出一条语音并设置对应的动作与文字。
 */
public final class VoiceTextGetter extends ModelLoader {
	private static VoiceTextGetter getInstance(String modelComponent, ZipResourceFile expansionFile) {
		if(VoiceTextGetter.instance == null)
			VoiceTextGetter.instance = new VoiceTextGetter(modelComponent, expansionFile);
		return VoiceTextGetter.instance;
	}
	
	public VoiceTextGetter(String modelComponent, ZipResourceFile expansionFile) {
		super(modelComponent, expansionFile);
	}
	private static VoiceTextGetter instance;
	private static final String voiceTextFileName = "voice_text.txt";	// 储存有关语音的数据
	/**
	 * Model folder plus "AudioClip/", the folder getVoicePath formats file names into.
	 */
	private String audioDirectory;
	/**
	 * Entries in file order, indexed by position; null when the text file could not be opened.
	 */
	private VoiceEntry[] voices;

	@Override
	protected final void loadAssets(String modelComponent, ZipResourceFile expansionFile) {
		// Set before the file is opened, so it holds even if reading fails.
		audioDirectory = modelComponent + "AudioClip/";
		ArrayList<VoiceEntry> list = new ArrayList<VoiceEntry>();
		try {			
			InputStream inputStream = FileLoader.openExpansionEntry(expansionFile, 
					modelComponent + voiceTextFileName, false);
			// Returning here skips the assignment at the end, leaving voices null; getVoice then
			// returns null for every id.
			if(inputStream == null) return;
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String lineText;
			while((lineText = reader.readLine()) != null) {
				if(lineText.equals("")) continue;
				// Exactly four fields are required, so the text itself cannot contain a comma:
				// "7,Hello<br>there,2,3" is kept, while a line with three or five fields is
				// skipped.
				String[] segments = lineText.split(",");
				if(segments.length == 4) {
					int voiceId = Integer.parseInt(segments[0]);
					String text = segments[1];
					int expressionIndex = Integer.parseInt(segments[2]);
					int motionIndex = Integer.parseInt(segments[3]);
					list.add(new VoiceEntry(voiceId, text, expressionIndex, motionIndex));
				}
			}
			reader.close();
		} catch(FileNotFoundException e) {
		} catch(IOException e) {}
		// After an IO error partway through, the lines read so far are still kept.
		voices = list.toArray(new VoiceEntry[0]);
	}
	
	@Override
	public final boolean applyState(PlaybackState state) {
		VoiceEntry voice = null;
		// -1 stays for groups other than tap and flick, which getVoice rejects, so those calls
		// return false.
		int randomId = -1;
		if(state.motionGroup.startsWith("tap")) {
			// The same 19 candidates as BattleGirlVoice's tap picker, including extra1 and extra2.
			randomId = BattleGirlVoice.pickRandomIndex(new int[] {BattleGirlVoiceId.tap1,
					BattleGirlVoiceId.tap2, BattleGirlVoiceId.tap3, BattleGirlVoiceId.tap4,
					BattleGirlVoiceId.tap5, BattleGirlVoiceId.tap6, BattleGirlVoiceId.tap7,
					BattleGirlVoiceId.tap8, BattleGirlVoiceId.tap9, BattleGirlVoiceId.tap10,
					BattleGirlVoiceId.tap11, BattleGirlVoiceId.tap12, BattleGirlVoiceId.tap13,
					BattleGirlVoiceId.tap14, BattleGirlVoiceId.tap15, BattleGirlVoiceId.tap16,
					BattleGirlVoiceId.tap17, BattleGirlVoiceId.extra1, BattleGirlVoiceId.extra2});
		} else if(state.motionGroup.startsWith("flick")) {
			randomId = BattleGirlVoice.pickRandomIndex(new int[] {BattleGirlVoiceId.flick1,
					BattleGirlVoiceId.flick2, BattleGirlVoiceId.flick3, BattleGirlVoiceId.flick4,
					BattleGirlVoiceId.flick5, BattleGirlVoiceId.flick6});
		}
		voice = getVoice(randomId);
		
		boolean success = false;
		if(voice != null) {
			// The motion and expression indexes are 1-based in the file and 0-based in the
			// state.
			state.motionIndex = voice.motionIndex - 1;
			state.expressionIndex = voice.expressionIndex - 1;
			// The file name uses the id written in the line, not the array position used to find
			// it.
			int voiceId = voice.voiceId;
			state.voicePath = getVoicePath(voiceId);
			// "<br>" markers in the text file become real newlines.
			state.serif = voice.text.replace("<br>", "\n");
			success = true;
		}
		return success;
	}
	
	/**
	 * 通过语音数组下标返回语音条目对象，越界时返回null
	 */
	private VoiceEntry getVoice(int id) {
		// Guards against a failed load and against -1 or any id past the number of parsed lines.
		if(voices == null || id < 0 || id >= voices.length) 
			return null;
		return voices[id];
	}
	
	/**
	 * 通过语音ID返回其音频文件的路径
	 */
	private String getVoicePath(int voiceId) {
		// Zero-padded to three digits: voiceId 7 under "m/AudioClip/" gives
		// "m/AudioClip/voice_007.mp3"; ids above 999 print all their digits.
		return String.format(audioDirectory + "voice_%03d.mp3", voiceId);
	}
	
	@Override
	public final boolean lipSync() {
		return true;
	}

	@Override
	public final boolean resolveUseBox(final boolean useBox) {
		// Ignores the argument and always answers true.
		return true;
	}

	@Override
	public final void adjustTransform(Transform trans) {
		// Fixed values replace the transform's current offset and scale.
		trans.offsetY = -0.5f;
		trans.scale = 3;
	}


}
