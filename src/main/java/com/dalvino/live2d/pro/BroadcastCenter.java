/*
 * Fans received broadcasts out to registered listeners through one process-wide instance.
 * getInstance creates that instance lazily under a static lock. addListener, removeListener and
 * onReceive take the same lock, so another thread can't change the list while a dispatch is
 * running. onReceive hands each intent's action and the intent itself to every non-null listener,
 * in the order they were added. The action constants name the app's own intents.
 */
package com.dalvino.live2d.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class BroadcastCenter extends BroadcastReceiver{
	public static final String ACTION_UPDATE = "action_live2d_update";
	public static final String ACTION_RESET_POSITION = "action_desktop_reset_position";
	public static final String ACTION_CHANGE_BG = "action_live2d_change_bg";
	public static final String ACTION_CHANGE_COSTUME = "action_live2d_change_costume";
	public static final String ACTION_PREF_UPDATE = "action_live2d_pref_update";

	private static Object lock = new Object();
	private static BroadcastCenter instance;
	/**
	 * Duplicates are kept, so a listener added twice is called twice per broadcast; remove drops
	 * only its first occurrence.
	 */
	private ArrayList<BroadcastListener> listeners = new ArrayList<BroadcastListener>();

	public static BroadcastCenter getInstance() {
		synchronized (lock) {
			if (instance == null)
				instance = new BroadcastCenter();
			return instance;
		}
	}

	public final void addListener(BroadcastListener l) {
		synchronized (lock) {
			listeners.add(l);
		}
	}

	public final void removeListener(BroadcastListener l) {
		synchronized (lock) {
			listeners.remove(l);
		}
	}

	public void onReceive(final Context context, final Intent intent) {
		synchronized (lock) {
			// The loop reads size on every pass, and the lock is reentrant. A listener that adds a
			// listener from inside onBroadcast therefore has the new one called in this same
			// dispatch.
			for (int i = 0; i < listeners.size(); i++) {
				// Null entries can be added, so they are skipped here rather than throwing.
				if (listeners.get(i) == null)
					continue;
				listeners.get(i).onBroadcast(intent.getAction(), intent);
			}
		}
	}

	private void registerReceivers(Context context) {
		IntentFilter filter = new IntentFilter();
		{
			// //////////////////////////////////Intent Event////////////////////////////
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(ACTION_UPDATE);
			filter.addAction(ACTION_RESET_POSITION);
			filter.addAction(ACTION_CHANGE_BG);
			filter.addAction(ACTION_CHANGE_COSTUME);
			filter.addAction(ACTION_PREF_UPDATE);
			filter.addAction("WINDOW_CHANGE_ACTION");

		}
		context.registerReceiver(this, filter);

		IntentFilter mediaFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addDataScheme("file");
		context.registerReceiver(this, mediaFilter);

	}
}
