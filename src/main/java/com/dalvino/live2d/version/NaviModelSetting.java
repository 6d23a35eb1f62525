/*
 * Extends ModelSettingJson to read two extra fields, msg_id and expressions, from the entry
 * motions[name][no] of the parsed JSON. Each getter returns null when existMotion rejects the
 * group or the entry lacks the key, and otherwise returns the value's toString.
 */
package com.dalvino.live2d.version;

import java.io.InputStream;

import jp.telvifen.utils.android.ModelSettingJson;

/**
 * NaviModelSetting是JSON型动作文件的配置类,
 * 在ModelSettingJson的基础上增加了读取动作中msg_id与expressions的功能
 */
public final class NaviModelSetting extends ModelSettingJson {
	private static final String expressionsKey   = "expressions";
	private static final String messageIdKey = "msg_id";
	
	public NaviModelSetting(InputStream in) {
		super(in);
	}
	
	private boolean hasExpressions(String name, int no) {
		// The group is not range-checked here, so no must be a valid index within it.
		return this.json.get("motions").get(name).get(no).get(expressionsKey) != null;
	}
	
	private boolean hasMessageId(String name, int no) {
		return this.json.get("motions").get(name).get(no).get(messageIdKey) != null;
	}
	
	public final String getMessageId(String name, int no) {
		if(!this.existMotion(name))
			return null;
		if(hasMessageId(name, no))
			return this.json.get("motions").get(name).get(no).get(messageIdKey).toString();
		return null;
	}
	
	public final String getExpressions(String name, int no) {
		if(!this.existMotion(name))
			return null;
		if(this.hasExpressions(name, no))
			return this.json.get("motions").get(name).get(no).get(expressionsKey).toString();
		return null;
	}
}
