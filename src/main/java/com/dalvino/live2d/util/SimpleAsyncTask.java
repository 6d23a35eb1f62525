/*
 * Runs a Runnable on a background thread through AsyncTask and calls an OnTaskComplete on the UI
 * thread when it ends, optionally behind a progress dialog the user cannot dismiss. Only the
 * static start methods create instances, and they set every field before execute, so onPreExecute
 * sees the final flag and message.
 */
package com.dalvino.live2d.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public final class SimpleAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SimpleAsyncTask";
    private Runnable task;
    private OnTaskComplete callback;
    private ProgressDialog dialog; 
    private boolean showProgress;
    
    private SimpleAsyncTask(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }
    
    private void setShowProgress(boolean flag) {
        showProgress = flag;
    }
    
    private void setTask(Runnable task) {
        this.task = task;
    }
    
    private void setCallback(OnTaskComplete callback) {
        this.callback = callback;
    }
    
    private void setMessage(String msg) {
        dialog.setMessage(msg);
    }
    
    /**
     * Uses a fixed processing message.
     */
    public static void start(Context context, Runnable runnable, OnTaskComplete callback, boolean progress) {
        startWithMessage(context, runnable, callback, progress, "正在处理...");
    }
    
    /**
     * Must be called on the UI thread, as AsyncTask.execute requires; each call runs one new task.
     */
    public static void startWithMessage(Context context, Runnable runnable, OnTaskComplete callback, boolean progress, String msg) {
        SimpleAsyncTask task = new SimpleAsyncTask(context);
        task.setShowProgress(progress);
        task.setTask(runnable);
        task.setCallback(callback);
        task.setMessage(msg);
        task.execute();
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (task != null)
            task.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback != null)
            callback.onComplete();

        // The callback runs before the dialog closes, so any UI it opens appears while the dialog
        // still shows.
        if (showProgress)
            dialog.cancel();
    }
}
