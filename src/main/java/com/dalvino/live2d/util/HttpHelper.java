/*
 * Performs blocking HTTP GET requests with the Apache client and returns the response body as a
 * string. fetchAsync wraps a request in HttpFetchTask, so callers on the UI thread get the result
 * through a StringCallback.
 */
package com.dalvino.live2d.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpHelper {

    @SuppressWarnings({"unused"})
    private static final String TAG = "HttpHelper";

    private static String fetchUrl(String url) {
        Log.d("Live2DViewerEX Pro", url);
        return executeGet(new HttpGet(url));
    }
    
    /**
     * Builds a new client per call with 5000 ms connect and read timeouts. Only status 200 yields
     * the body; any other status, protocol error or IO failure yields null. The call blocks, so
     * keep it off the UI thread.
     */
    public static String executeGet(HttpGet request) {
        HttpClient httpClient = new DefaultHttpClient();
        request.getParams().setParameter("http.connection.timeout", 5000);
        request.getParams().setParameter("http.socket.timeout", 5000);
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Must be called on the UI thread, as AsyncTask.execute and the dialog in HttpFetchTask
     * require.
     */
    public static void fetchAsync(Context context, String url, StringCallback callback) {
        new HttpFetchTask(context, url, callback).execute();
    }
}
