package jp.telvifen.utils.android;

import android.media.MediaPlayer;

/**
 * Stand-in for the Live2D framework's sound helper.
 */
public final class SoundUtil {

    /** Releases the player; null is ignored. */
    public static void release(MediaPlayer player) {
        if (player != null) player.release();
    }
}
