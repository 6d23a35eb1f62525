/*
 * Turns each Visualizer waveform capture into one loudness value for SoundMeter's callback; FFT
 * captures are ignored.
 */
package com.dalvino.live2d.util;

import android.media.audiofx.Visualizer;

final class VisualizerCaptureListener implements android.media.audiofx.Visualizer.OnDataCaptureListener
{
	final SoundMeter soundMeter;

	VisualizerCaptureListener(SoundMeter meter)
	{
		soundMeter = meter;
	}

	public final void onFftDataCapture(Visualizer visualizer, byte fft[], int samplingRate)
	{
	}

	public final void onWaveFormDataCapture(Visualizer visualizer, byte waveform[], int samplingRate)
	{
		double level = 0.0D;
		int samples[] = new int[waveform.length];
		for (int i = 0; i < samples.length; i++) {
			// Waveform bytes are unsigned 8-bit with 128 as silence, so e.g. 0xC0 becomes 64.
			samples[i] = (waveform[i] & 0xff) - 128;
		}

		if (samples.length > 0) {
			double sum = 0.0D;
			for (int i = 0; i < samples.length; i++) {
				sum += samples[i] * samples[i];
			}

			// Root mean square of the centred samples; an empty capture leaves the level at 0.
			level = Math.sqrt(sum / (double) samples.length);
		}

		// Scaled down by 100, so a full-scale RMS near 128 gives about 1.28.
		level /= 100D;
		if (soundMeter.listener != null) {
			soundMeter.listener.onAmplitude((float) level);
		}
	}
}
