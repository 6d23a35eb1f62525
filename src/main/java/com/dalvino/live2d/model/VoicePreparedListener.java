package com.dalvino.live2d.model;

import android.media.MediaPlayer;

import jp.telvifen.motion.Motion;
import jp.telvifen.utils.android.SoundUtil;

/**
 * Once the voice is prepared, it replaces the model's playing voice and starts together with its
 * motion.
 */
final class VoicePreparedListener implements MediaPlayer.OnPreparedListener {

	final Live2DModel model;
	final Motion motion;
	final int priority;
	final MediaPlayer voice;

	VoicePreparedListener(Live2DModel model, Motion motion, int priority, MediaPlayer voice) {
		this.model = model;
		this.motion = motion;
		this.priority = priority;
		this.voice = voice;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		if (model.mediaPlayer != voice) {
			SoundUtil.release(model.mediaPlayer);
			model.mediaPlayer = voice;
		}
		voice.start();
		model.motionManager.startMotionPrio(motion, priority);
	}
}
