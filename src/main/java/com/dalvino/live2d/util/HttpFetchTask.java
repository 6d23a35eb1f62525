/*
 * Runs one HTTP GET off the UI thread while a progress dialog shows, then hands the body, or null
 * on any failure, to the callback on the UI thread. Instances are created through
 * HttpHelper.fetchAsync.
 */
package com.dalvino.live2d.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;

final class HttpFetchTask extends AsyncTask<Void, Void, String> {

    private ProgressDialog dialog; 
    private StringCallback callback;
    private String url;
    
    public HttpFetchTask(Context context, String url, StringCallback callback) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在请求...");
        dialog.setOnCancelListener(new TaskCancelListener(this));
        this.callback = callback;
        this.url = url;
    }
    
    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchInBackground();
    }

    private String fetchInBackground() {
        Log.d("Live2DViewerEX Pro", url);
        return HttpHelper.executeGet(new HttpGet(url));
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground returns.
        notifyResult(result);
    }

    private void notifyResult(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
        // cancel() rather than dismiss() also fires the cancel listener set in the constructor.
        dialog.cancel();
    }

}
