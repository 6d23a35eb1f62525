/*
 * Plain data holder: a list of motions, each giving an event id and name plus intro and repeat
 * motion names.
 */
package com.dalvino.live2d.version.entity;

import java.util.ArrayList;

public class AsunaMotionTable {
	private static final String TAG = "AsunaMotionTable";

	public ArrayList<AsunaMotionTable.AsunaMotion> items;

	public static class AsunaMotion {
		public String eventId;
		public String eventName;
		public String introMotionName;
		public String repeatMotionName;
	}

}
