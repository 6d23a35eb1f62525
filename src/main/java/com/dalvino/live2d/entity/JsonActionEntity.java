/*
 * Builds request URLs for account actions. Each getURL variant fills a fresh entity with the
 * action name and the application's device identifier, plus either nothing, a bpoint or a cid. It
 * then serialises the entity with Gson, and createUrl turns that JSON into a query value appended
 * to BASE_URL.
 */
package com.dalvino.live2d.entity;

import android.util.Log;

import com.google.gson.Gson;
import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.util.FileLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JsonActionEntity {
    public static final String ACTION_GET_USER = "getuser";
    public static final String ACTION_GET_ITEMS = "getitems";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_EXCHANGE = "exchange";

    /**
     * Read once at class load, so a live2d.action.url system property set later has no effect.
     */
    public static final String BASE_URL = System.getProperty("live2d.action.url", "http://192.168.95.1/do.php?j=");

    public String action;
    public String uid;
    /**
     * bpoint is a primitive, so Gson always writes it, as 0 when unset. Under Gson's default null
     * handling, unset cid or uid strings are left out of the JSON.
     */
    public int bpoint;
    public String cid;

    public static String getURL(String action) {
        JsonActionEntity entity = new JsonActionEntity();
        entity.action = action;
        entity.uid = Live2DApplication.getInstance().getDeviceIdentifier();
        // The action-name constants are static, so Gson skips them; only the four instance fields
        // are serialised.
        String json = new Gson().toJson(entity);
        String ret = createUrl(json);
        return ret;
    }

    public static String getURL(String action, int bpoint) {
        JsonActionEntity entity = new JsonActionEntity();
        entity.action = action;
        entity.uid = Live2DApplication.getInstance().getDeviceIdentifier();
        entity.bpoint = bpoint;
        String json = new Gson().toJson(entity);
        String ret = createUrl(json);
        return ret;
    }

    public static String getURL(String action, String cid) {
        JsonActionEntity entity = new JsonActionEntity();
        entity.action = action;
        entity.uid = Live2DApplication.getInstance().getDeviceIdentifier();
        entity.cid = cid;
        String json = new Gson().toJson(entity);
        String ret = createUrl(json);
        return ret;
    }

    /**
     * Passes the JSON through FileLoader.encryptToBase64 and URL-encodes the result as UTF-8, so
     * reserved characters survive as one query value. url stays null only if the encoding throws.
     */
    public static String createUrl(String json) {
        String url = null;
        try {
            String t = FileLoader.encryptToBase64(json);
            url = BASE_URL + URLEncoder.encode(t, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("Live2DViewerEX Pro", url);
        return url;
    }
}
