/*
 * Releases a finished voice player, clearing the model's reference to it.
 */
package com.dalvino.live2d.model;

import android.media.MediaPlayer;

import jp.telvifen.utils.android.SoundUtil;

/**
 * Releases the voice when it has played to the end.
 */
final class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {

	final Live2DModel model;
	final MediaPlayer voice;

	VoiceCompletionListener(Live2DModel model, MediaPlayer voice) {
		this.model = model;
		this.voice = voice;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// A newer voice set by VoicePreparedListener may have replaced this one; that reference
		// stays.
		if (model.mediaPlayer == voice) {
			model.mediaPlayer = null;
		}
		SoundUtil.release(voice);
	}
}
