/*
 * Cancelling the dialog calls cancel(true) on the HttpFetchTask given at construction, tying the
 * fetch to the dialog.
 */
package com.dalvino.live2d.util;

import android.content.DialogInterface;

final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener
{
	final HttpFetchTask task;

	TaskCancelListener(HttpFetchTask fetchTask)
	{
		task = fetchTask;
	}

	public final void onCancel(DialogInterface dialog)
	{
		task.cancel(true);
	}
}
