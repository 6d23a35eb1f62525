package com.dalvino.live2d.version;

/**
 * Holds one voice_text.txt line with the expression and motion indexes still 1-based as written.
 */
final class VoiceEntry {
	public VoiceEntry(int id, String text, int expressionIndex, int motionIndex) {
		this.voiceId = id;
		this.text = text;
		this.expressionIndex = expressionIndex;
		this.motionIndex = motionIndex;
	}
	public int voiceId;
	public String text;
	public int expressionIndex;
	public int motionIndex;
}
