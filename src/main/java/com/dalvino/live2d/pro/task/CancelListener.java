/*
 * Links the progress dialog to its task: a cancel of the dialog, such as a back press while it is
 * cancelable, aborts that task's HTTP request.
 */
package com.dalvino.live2d.pro.task;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final BaseRequestTask task;

    CancelListener(BaseRequestTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.task.cancelRequest();
    }
}
