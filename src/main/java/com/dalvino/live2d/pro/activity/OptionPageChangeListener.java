/*
 * Keeps the action bar's navigation in step with the ViewPager. Each page change selects the
 * navigation item at the same index.
 */
package com.dalvino.live2d.pro.activity;

import android.support.v4.view.ViewPager;

final class OptionPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	
	final OptionActivity activity;
	
	OptionPageChangeListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int pos) {
		activity.actionBar.setSelectedNavigationItem(pos);

	}
}
