package com.dalvino.live2d.version;

/**
 * The voices of voice_text.txt by trigger: 1-based line numbers, taps first, then the extras and
 * the flicks.
 */
final class BattleGirlVoiceId {
	static final int tap1 = 1, tap2 = 2, tap3 = 3, tap4 = 4, tap5 = 5, tap6 = 6, tap7 = 7, tap8 = 8, tap9 = 9,
			tap10 = 10, tap11 = 11, tap12 = 12, tap13 = 13, tap14 = 14, tap15 = 15, tap16 = 16, tap17 = 17;
	static final int extra1 = 18, extra2 = 19;
	static final int flick1 = 20, flick2 = 21, flick3 = 22, flick4 = 23, flick5 = 24, flick6 = 25;
}
