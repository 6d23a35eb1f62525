/*
 * The unlock dialog's confirm button. It sends an exchange request for the cid of the card at the
 * stored position through ItemRequestTask, and the activity's callback gets the reply.
 */
package com.dalvino.live2d.pro.activity;

import android.content.DialogInterface;

import com.dalvino.live2d.entity.JsonActionEntity;
import com.dalvino.live2d.pro.task.ItemRequestTask;

final class UnlockConfirmListener implements DialogInterface.OnClickListener {

	final ExchangeItemClickListener owner;
	/**
	 * The position is saved when the dialog opens, and the adapter item is read again at click
	 * time.
	 */
	final int position;

	UnlockConfirmListener(ExchangeItemClickListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new ItemRequestTask(owner.activity, JsonActionEntity.getURL(
				"exchange", owner.activity.adapter.getItem(position).data.cid), "exchange",
				owner.activity.callback).execute();
	}
}
