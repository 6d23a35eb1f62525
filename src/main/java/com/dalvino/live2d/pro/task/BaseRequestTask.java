/*
 * Base AsyncTask for one HTTP GET. It holds an HttpGet built from the url and a ProgressDialog.
 * doInBackground hands the request to the subclass's fetchBody, and cancelling the dialog through
 * CancelListener aborts the request. Subclasses show and close the dialog with showMessage and
 * dismissDialog.
 */
package com.dalvino.live2d.pro.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;

public abstract class BaseRequestTask<T> extends AsyncTask<Void, Void, T> {
    private HttpGet request;
    private ProgressDialog dialog;

    protected abstract T fetchBody(HttpGet getRequest);

    public BaseRequestTask(Context context, String url) {
        this.request = new HttpGet(url);
        this.dialog = new ProgressDialog(context);
        // A cancelled dialog aborts the request through this listener.
        this.dialog.setOnCancelListener(new CancelListener(this));
    }

    private void showLoading() {
        this.dialog.setMessage("正在请求...");
        this.dialog.setCancelable(true);
        this.dialog.show();
    }

    public final void showMessage(String message) {
        this.dialog.setMessage(message);
        this.dialog.setCancelable(true);
        this.dialog.show();
    }

    public final void dismissDialog() {
        this.dialog.dismiss();
    }

    /**
     * Runs the same fetchBody call as doInBackground.
     */
    private T executeRequest() {
        return fetchBody(this.request);
    }

    public final void cancelRequest() {
        // Only the HTTP request is aborted, not the AsyncTask. onPostExecute still runs afterward
        // with whatever fetchBody returns.
        this.request.abort();
        this.dialog.cancel();
    }

    @Override
    protected T doInBackground(Void[] params) {
        // Runs on the worker thread, so fetchBody must not touch views.
        return fetchBody(this.request);
    }
}
