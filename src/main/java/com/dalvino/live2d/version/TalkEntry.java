/*
 * One row of Asuna's talk CSV as five strings in column order, built by AsunaGetter.loadAssets and
 * stored there under its id.
 */
package com.dalvino.live2d.version;

/**
 * SAO中Asuna的语音数据实体类
 */
final class TalkEntry {
	public TalkEntry(String id, String name, String expression, String category, String sound) {
		this.id = id;
		this.eventName = name;
		this.expression = expression;
		this.category = category;
		this.soundFile = sound;
	}	
	public String id;
	public String eventName;
	public String expression;
	public String category;
	public String soundFile;
}
