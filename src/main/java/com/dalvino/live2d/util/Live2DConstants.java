/*
 * Shared file names, extensions and motion group names for Live2D model content. Since this is an
 * interface, its fields are implicitly public static final and are inherited by implementing
 * classes.
 */
package com.dalvino.live2d.util;

public interface Live2DConstants
{
	public static final String CONFIG_HEADER = "Live2DViewerEX Config 1.0";
	/**
	 * Holds the same string as FileLoader.CONFIG_FILE_NAME.
	 */
	public static final String CONFIG_FILE_NAME = "config.mlve";
	public static final String JSON_EXTENSION = ".json";
	public static final String MOC_EXTENSION = ".moc";
	public static final String MTN_EXTENSION = ".mtn";
	public static final String PNG_EXTENSION = ".png";
	public static final String MODEL_JSON_EXTENSION = ".model.json";
	public static final String PHYSICS_JSON_FILE = "physics.json";
	public static final String POSE_JSON_FILE = "pose.json";
	public static final String MOTIONS_DIR = "motions";
	public static final String SOUNDS_DIR = "sounds";
	public static final String EXPRESSIONS_DIR = "expressions";
	public static final String IDLE_GROUP = "idle";
	public static final String TAP_GROUP = "tap";
	public static final String FLICK_GROUP = "flick";
	public static final String SHAKE_GROUP = "shake";
	public static final String PINCH_GROUP = "pinch";
	public static final String CLOCK_GROUP = "clock";
	public static final String TIME_GROUP = "time";
	public static final String AUDIO_EXTENSIONS[] = {
		".mp3", ".ogg", ".wav"
	};
	public static final String TEXTURE_EXTENSIONS[] = {
		".tex", ".512", ".1024", ".2048"
	};
	/**
	 * Lists the seven *_GROUP values above in the same order, so they can be looped over.
	 */
	public static final String MOTION_GROUPS[] = {
		"idle", "tap", "flick", "shake", "pinch", "clock", "time"
	};

}
