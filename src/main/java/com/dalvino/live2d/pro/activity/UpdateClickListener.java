/*
 * Sends an update request, with argument 2, through ItemRequestTask. The reply goes to the
 * exchange activity's callback.
 */
package com.dalvino.live2d.pro.activity;

import android.view.View;

import com.dalvino.live2d.entity.JsonActionEntity;
import com.dalvino.live2d.pro.task.ItemRequestTask;

final class UpdateClickListener implements View.OnClickListener {

	final ExchangeActivity activity;
	
	UpdateClickListener(ExchangeActivity activity) {
		this.activity = activity;
	}

	@Override public final void onClick(View v) {
		new ItemRequestTask(activity,
				JsonActionEntity.getURL("update", 2), 
				"update", activity.callback).execute();
	}
}
