package com.dalvino.live2d.version;

import java.util.HashMap;

/**
 * One event action of neptune_setting.json, as ShinjigenParser reads it and ShinjigenGetter
 * filters it.
 */
public final class EventEntry {

    public String charaName;
    public String motionName;
    public String voiceFile;
    public String file;
    public String timeSlotName;
    public int birthday;
    public String costumePath;
    public HashMap<String, String> triggers = new HashMap<String, String>();
    public HashMap<String, String> dateConditions = new HashMap<String, String>();
    public HashMap<String, String> texts = new HashMap<String, String>();
}
