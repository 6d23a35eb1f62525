/*
 * Builds and shows a two-button confirm dialog. The title is set only when it is non-null; OK runs
 * the given listener, and Cancel only dismisses.
 */
package com.dalvino.live2d.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogHelper
{
	private static void showConfirmDialog(Context context, String title, String message, String okText, android.content.DialogInterface.OnClickListener okListener, String cancelText)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(okText, okListener);
		builder.setNegativeButton(cancelText, null);
		builder.create().show();
	}
}
