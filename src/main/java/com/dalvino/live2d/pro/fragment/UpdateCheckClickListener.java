/*
 * Starts an update check through UmengUpdateAgent with the fragment's activity when the preference
 * is clicked. Returning true marks the click as handled.
 */
package com.dalvino.live2d.pro.fragment;

import android.preference.Preference;

final class UpdateCheckClickListener implements Preference.OnPreferenceClickListener {

	private final SettingFragment fragment;

	UpdateCheckClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		com.umeng.update.UmengUpdateAgent.update(fragment.getActivity());
		return true;
	}

}
