package com.dalvino.live2d.version;

/**
 * Holds one voice_text.txt line with the motion group and index still 1-based as written.
 */
final class VoiceEntry {
	public VoiceEntry(int id, String text, int motionGroup, int motionIndex) {
		this.voiceId = id;
		this.text = text;
		this.motionGroup = motionGroup;
		this.motionIndex = motionIndex;
	}
	public int voiceId;
	public String text;
	public int motionGroup;
	public int motionIndex;
}
