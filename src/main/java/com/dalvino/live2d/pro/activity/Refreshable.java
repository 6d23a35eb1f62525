/*
 * A single-method callback for objects that can reload what they show.
 */
package com.dalvino.live2d.pro.activity;

public interface Refreshable {
	void refresh();
}
