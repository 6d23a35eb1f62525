package com.dalvino.live2d.model;

/**
 * Debug switches of the viewer.
 */
public final class AppConfig {
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_LOG = false;
	public static final boolean DEBUG_DRAW_HIT_AREA = false;
}
