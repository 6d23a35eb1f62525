/*
 * A multi-select list preference whose dialog gains a neutral select-all button. That button's
 * listener changes the values and raises reopenDialog, and the dismiss handler here then shows the
 * dialog again with the new checks.
 */
package com.dalvino.live2d.pro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import com.dalvino.live2d.pro.R;

public class CustomMultiSelectListPreference extends MultiSelectListPreference
{
	private static final String TAG = "CustomMultiSelectListPreference";

	/**
	 * Set by MultiSelectNeutralListener, then read and cleared once in onDismiss.
	 */
	boolean reopenDialog = false;

	/**
	 * While true, the next neutral press selects every entry; each press flips it.
	 */
	boolean allSelected = true;

	public CustomMultiSelectListPreference(Context context)
	{
		super(context);
	}

	public CustomMultiSelectListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);
		builder.setNeutralButton(getContext().getString(R.string.ACTION_SELECT_ALL),
				new MultiSelectNeutralListener(this));
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if (reopenDialog) {
			showDialog(null);
			reopenDialog = false;
		}
	}
}
