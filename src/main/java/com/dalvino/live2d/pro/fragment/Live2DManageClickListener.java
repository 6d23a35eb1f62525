/*
 * Opens PkgMgrActivity when the view is clicked. The intent is built from the fragment's activity
 * and started through the fragment, and the current screen is not finished.
 */
package com.dalvino.live2d.pro.fragment;

import android.content.Intent;
import android.view.View;

import com.dalvino.live2d.pro.activity.PkgMgrActivity;

final class Live2DManageClickListener implements View.OnClickListener {

	private final Live2DSelectionFragment fragment;

	Live2DManageClickListener(Live2DSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), PkgMgrActivity.class);
		fragment.startActivity(intent);
	}

}
