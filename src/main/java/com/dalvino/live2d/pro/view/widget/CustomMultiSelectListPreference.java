/*
 * List preference whose dialog gains a neutral "select all" button handled by
 * NeutralButtonListener, and which can reopen itself once after closing. The package-visible
 * reopenOnDismiss flag is the switch: other code in this package sets it, and onDismiss shows the
 * dialog again and clears the flag.
 */
package com.dalvino.live2d.pro.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import com.dalvino.live2d.pro.R;

public class CustomMultiSelectListPreference extends MultiSelectListPreference {

    private static final String TAG = "CustomMultiSelectListPreference";

    public CustomMultiSelectListPreference(Context context) {
        super(context);
    }

    public CustomMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        builder.setNeutralButton(getContext().getString(R.string.menu_select_all), new NeutralButtonListener(this));
    }

    boolean closeOnSelect = true;
    // Reopens the dialog once after it was dismissed, when requested.
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(reopenOnDismiss) {
            // A null state bundle means the dialog is rebuilt fresh.
            showDialog(null);
            // Cleared after reopening, so the next dismissal closes for good unless the flag is
            // set again.
            reopenOnDismiss = false;
        }
    }

    boolean reopenOnDismiss = false;
}
