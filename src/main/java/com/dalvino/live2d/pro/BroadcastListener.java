package com.dalvino.live2d.pro;

import android.content.Intent;

/**
 * Registered with BroadcastCenter, which passes on each intent it receives with its action.
 */
public interface BroadcastListener {
	void onBroadcast(String action, Intent intent);
}
