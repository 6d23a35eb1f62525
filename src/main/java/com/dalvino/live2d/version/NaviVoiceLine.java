package com.dalvino.live2d.version;

/**
 * 导航员语音数据类
 */
final class NaviVoiceLine {
	/**
	 * Builds the path eagerly from owner.path, so it must be set before loadAssets
	 * reads the comment file. For example, component "navi/" and file "v01" give
	 * "navi/voice/v01.mp3".
	 */
	public NaviVoiceLine(NaviGetter owner, String text, String voiceFile) {
		this.owner = owner;
		this.text = text;
		this.voicePath = owner.path + "voice/" + voiceFile + ".mp3";
	}
	final NaviGetter owner;		// 指定其所属的加载器
	public String text;			// 导航员语音内容 
	public String voicePath;	// 导航员语音路径
}
