/*
 * Receives each sound level that VisualizerCaptureListener computes for SoundMeter.
 */
package com.dalvino.live2d.util;

public interface AmplitudeCallback
{
	public abstract void onAmplitude(float level);
}
