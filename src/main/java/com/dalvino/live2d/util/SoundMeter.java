/*
 * A process-wide, lazily created singleton that measures the loudness of one audio session. start
 * attaches a Visualizer that delivers waveform captures at half the maximum rate to
 * VisualizerCaptureListener, which forwards each level to the registered AmplitudeCallback. stop
 * releases both the Visualizer and the Equalizer.
 */
package com.dalvino.live2d.util;

import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import com.dalvino.live2d.pro.Live2DApplication;

public final class SoundMeter
{
	private static final String TAG = "SoundMeter";

	private static SoundMeter instance;

	private static Object lock = new Object();

	private AudioManager audioManager = (AudioManager) Live2DApplication.getInstance().getSystemService("audio");

	AmplitudeCallback listener;

	private Visualizer visualizer;
	private Equalizer equalizer;
	private int lastSessionId;
	private int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	public static SoundMeter getInstance()
	{
		SoundMeter meter;
		synchronized (lock) {
			if (instance == null) {
				instance = new SoundMeter();
			}

			meter = instance;
		}

		return meter;
	}

	public final void start(int sessionId, AmplitudeCallback callback)
	{
		// Releases any earlier session first, so calling start twice never leaves two Visualizers
		// capturing.
		stop();

		listener = callback;

		visualizer = new Visualizer(sessionId);
		// The capture size can only change while the Visualizer is disabled. So the code disables
		// it, sets the largest allowed size, then enables it.
		visualizer.setEnabled(false);
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer.setDataCaptureListener(new VisualizerCaptureListener(this),
				Visualizer.getMaxCaptureRate() / 2, true, false);
		visualizer.setEnabled(true);

		equalizer = new Equalizer(0, sessionId);
		equalizer.setEnabled(true);
	}

	public final void stop()
	{
		if (visualizer != null) {
			visualizer.setEnabled(false);
			visualizer.setDataCaptureListener(null, 0, false, false);
			visualizer.release();
			visualizer = null;
		}

		if (equalizer != null) {
			equalizer.setEnabled(false);
			equalizer.release();
			equalizer = null;
		}
	}
}
