/*
 * One navigator character row from navi.csv.txt, whose voiceLines are filled by
 * NaviGetter.readVoiceLines and keyed by table row number minus one.
 */
package com.dalvino.live2d.version;

import android.util.SparseArray;

/**
 * 导航员角色数据类
 */
final class NaviCharacter {
	public NaviCharacter(NaviGetter owner, String name, String key) {
		this.owner = owner;
		this.name = name;
		this.key = key;
		this.voiceLines = new SparseArray<NaviVoiceLine>();
	}
	final NaviGetter owner;							// 指定其所属的加载器
	public String name;								// 导航员名称
	public String key;								// 导航员标识符
	public SparseArray<NaviVoiceLine> voiceLines;	// 导航员语音数据
}
