/*
 * Fixed voice ids, kept as strings, grouped by trigger; AsunaGetter draws from tapVoiceIds and
 * looks each id up by the first column of its CSV table.
 */
package com.dalvino.live2d.version;

/**
 * SAO中Asuna语音的不同类型
 */
public final class AsunaVoiceType {
	private static final String TAG = "AsunaVoiceType";
	
	public static String[] idleVoiceIds = {
		"186", "187", "188", "189", "190",
		"257", "258", "264"
	};
	
	public static String[] tapVoiceIds = {	
		"75", "204", "259", "200", "261", "201",
		"205", "304", "333", "334", "335",
		"342", "343", "344", "345", "346", "347",
		"348"
	};
	
	public static String[] talkVoiceIds = {
		"286", "195", "190", "197", "196", "199", "156"
	};
}
