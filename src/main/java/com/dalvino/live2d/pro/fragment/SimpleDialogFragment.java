package com.dalvino.live2d.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

/**
 * createBuilder must run before the dialog is shown, because onCreateDialog only builds from the
 * stored builder. One that the system re-creates (after a rotation) has no builder and closes.
 */
public class SimpleDialogFragment extends DialogFragment {
    private static final String TAG = "SimpleDialogFragment";
    private AlertDialog.Builder builder;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (this.builder == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        return this.builder.create();
    }

    public final AlertDialog.Builder createBuilder(Context context) {
        this.builder = new AlertDialog.Builder(context);
        return this.builder;
    }

    private void showDialog() {
        // The tag matches TAG.
        show(getFragmentManager(), "SimpleDialogFragment");
    }
}
