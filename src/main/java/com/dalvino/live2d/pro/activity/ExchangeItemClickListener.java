/*
 * Handles taps on exchange cards. If a data source is loaded and the user has enough points, it
 * shows a confirm dialog. The dialog's unlock button passes the tapped position to
 * UnlockConfirmListener.
 */
package com.dalvino.live2d.pro.activity;

import android.app.AlertDialog;

import com.dalvino.live2d.pro.adapter.OnItemActionListener;

final class ExchangeItemClickListener implements OnItemActionListener {

	final ExchangeActivity activity;
	
	ExchangeItemClickListener(ExchangeActivity activity) {
		this.activity = activity;
	}

	@Override public final void onItemClick(final int position) {
		if(activity.dataSource == null) return;
		// Both point strings are parsed as integers. With 5 points and a 10 P item, the tap does
		// nothing.
		if(Integer.parseInt(activity.dataSource.points) < Integer.parseInt(activity.adapter.getItem(position).data.point))
			return;
		new AlertDialog.Builder(activity)
			.setMessage("确认用 " + activity.adapter.getItem(position).data.point + "P 解锁该模型?")
			.setPositiveButton("解锁", new UnlockConfirmListener(this, position) )
			.setNegativeButton("取消", null)
			.create()
			.show();
	}

	@Override public final void onRefresh() {
	}
}
