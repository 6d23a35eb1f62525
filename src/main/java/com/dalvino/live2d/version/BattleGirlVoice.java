/*
 * Picks a random voice id from a fixed candidate list and turns it into a 0-based array index by
 * subtracting one. The private pickers each build one list per trigger, and VoiceTextGetter builds
 * the same tap and flick lists itself and calls pickRandomIndex directly.
 */
package com.dalvino.live2d.version;

/**
 * 按触发类型随机选出语音数组编号
 */
public final class BattleGirlVoice {
	private static final String TAG = "BattleGirlVoiceType";
	
	private static int pickTapVoice() {
		// Nineteen candidates with equal chance: tap1 to tap17 plus extra1 and extra2, the same
		// two that pickBonusVoice uses.
		return pickRandomIndex(new int[] {BattleGirlVoiceId.tap1, BattleGirlVoiceId.tap2,
				BattleGirlVoiceId.tap3, BattleGirlVoiceId.tap4, BattleGirlVoiceId.tap5,
				BattleGirlVoiceId.tap6, BattleGirlVoiceId.tap7, BattleGirlVoiceId.tap8,
				BattleGirlVoiceId.tap9, BattleGirlVoiceId.tap10, BattleGirlVoiceId.tap11,
				BattleGirlVoiceId.tap12, BattleGirlVoiceId.tap13, BattleGirlVoiceId.tap14,
				BattleGirlVoiceId.tap15, BattleGirlVoiceId.tap16, BattleGirlVoiceId.tap17,
				BattleGirlVoiceId.extra1, BattleGirlVoiceId.extra2});
	}
	
	private static int pickBonusVoice() {
		return pickRandomIndex(new int[] {BattleGirlVoiceId.extra1, BattleGirlVoiceId.extra2});
	}
	
	private static int pickFlickVoice() {
		return pickRandomIndex(new int[] {BattleGirlVoiceId.flick1, BattleGirlVoiceId.flick2,
				BattleGirlVoiceId.flick3, BattleGirlVoiceId.flick4, BattleGirlVoiceId.flick5,
				BattleGirlVoiceId.flick6});
	}
	
	private static int pickBonusVoiceAlt() {
		return pickRandomIndex(new int[] {BattleGirlVoiceId.extra1, BattleGirlVoiceId.extra2});
	}
	
	
	/**
	 * 选出id列表中随机的一个元素作为被选中的语音数组编号
	 * @param ids 储存着id的数组
	 * @return 选中的id减1后的数组编号
	 */
	public static int pickRandomIndex(int[] ids) {
		// Example: for ids {3, 7}, a random 0.6 gives 0.6 * 2 = 1.2, index 1, so 7 is chosen and 6
		// returned; an id of 0 yields -1, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		return ids[(int)(Math.random() * ids.length)] - 1;
	}
}
