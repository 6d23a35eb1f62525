/*
 * GET task whose response body comes from HttpHelper.executeGet as a String. onPostExecute runs on
 * the main thread: it closes the dialog, then parses a non-empty body with Gson. A requestType of
 * "getitems" parses into JsonItemEntity and calls onItemsLoaded; any other type parses into
 * ServerResponse and calls onResponse.
 */
package com.dalvino.live2d.pro.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalvino.live2d.entity.JsonItemEntity;
import com.dalvino.live2d.model.ServerResponse;
import com.dalvino.live2d.util.HttpHelper;

import org.apache.http.client.methods.HttpGet;

public final class ItemRequestTask extends BaseRequestTask<Object> {
    private ResultListener listener;
    private String requestType;

    public ItemRequestTask(Context context, String url, String requestType, ResultListener listener) {
        super(context, url);
        this.requestType = requestType;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown on the main thread before the request starts, and it is cancelable,
        // so the user can abort.
        showMessage("正在请求...");
    }

    @Override
    protected final Object fetchBody(HttpGet getRequest) {
        return HttpHelper.executeGet(getRequest);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on fetchBody always returning executeGet's String.
        String body = (String) result;
        dismissDialog();
        // A null or empty body, or no listener, calls nothing, so a failed request reaches the
        // listener with no callback.
        if (!TextUtils.isEmpty(body) && this.listener != null) {
            // The match is exact and case-sensitive. Any other type, including a misspelling, is
            // parsed as ServerResponse.
            if (this.requestType.equals("getitems")) {
                // Malformed JSON makes Gson throw here, on the main thread.
                JsonItemEntity jsonItemEntity = new Gson().fromJson(body, JsonItemEntity.class);
                this.listener.onItemsLoaded(jsonItemEntity);
                return;
            }
            ServerResponse serverResponse = new Gson().fromJson(body, ServerResponse.class);
            this.listener.onResponse(serverResponse);
        }
    }

    private static String requestBody(HttpGet getRequest) {
        return HttpHelper.executeGet(getRequest);
    }

    /**
     * Repeats onPostExecute's handling for a body that has already been cast to String.
     */
    private void handleResult(String body) {
        dismissDialog();
        if (!TextUtils.isEmpty(body) && this.listener != null) {
            if (this.requestType.equals("getitems")) {
                JsonItemEntity jsonItemEntity = new Gson().fromJson(body, JsonItemEntity.class);
                this.listener.onItemsLoaded(jsonItemEntity);
                return;
            }
            ServerResponse serverResponse = new Gson().fromJson(body, ServerResponse.class);
            this.listener.onResponse(serverResponse);
        }
    }
}
