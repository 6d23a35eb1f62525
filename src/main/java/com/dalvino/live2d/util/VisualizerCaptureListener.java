package com.dalvino.live2d.util;

import android.media.audiofx.Visualizer;

final class VisualizerCaptureListener implements android.media.audiofx.Visualizer.OnDataCaptureListener
{
	final SoundMeter soundMeter;

	VisualizerCaptureListener(SoundMeter soundmeter)
	{
		soundMeter = soundmeter;
	}

	public final void onFftDataCapture(Visualizer visualizer, byte abyte0[], int i)
	{
	}

	/**
	 * Turns unsigned 8-bit samples into signed ones, e.g. 0x80 becomes 0. It then takes the RMS
	 * and divides by 100, so full scale gives about 1.28 and an empty buffer gives 0.
	 */
	public final void onWaveFormDataCapture(Visualizer visualizer, byte abyte0[], int i)
	{
		double d = 0.0D;
		int ai[] = new int[abyte0.length];
		for (int j = 0; j < ai.length; j++) {
			ai[j] = (abyte0[j] & 0xff) - 128;
		}

		if (ai.length > 0) {
			double d1 = 0.0D;
			for (int k = 0; k < ai.length; k++) {
				d1 += ai[k] * ai[k];
			}

			d = Math.sqrt(d1 / (double) ai.length);
		}

		d /= 100D;
		if (soundMeter.listener != null) {
			soundMeter.listener.onAmplitude((float) d);
		}
	}
}
