/*
 * Single-method callback that delivers one String result.
 */
package com.dalvino.live2d.util;

public interface StringCallback
{
	public abstract void onResult(String result);
}
