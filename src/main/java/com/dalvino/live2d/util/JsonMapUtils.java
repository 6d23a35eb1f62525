/*
 * Flattens the string values found under one key, from a JSON object or from an array of objects,
 * into a caller's map.
 */
package com.dalvino.live2d.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapUtils {

    /**
     * A missing key leaves the map unchanged, and a value that is not an object throws
     * JSONException. Existing entries with the same keys are overwritten.
     */
    public static void copyObjectStrings(JSONObject json, String key, HashMap<String, String> map)
    throws JSONException
    {
        if (!json.has(key)) {
            return;
        }
        JSONObject object = json.getJSONObject(key);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            String v = object.getString(k);
            map.put(k, v);
        }
    }

    /**
     * Elements are copied in order, so a later element wins: [{"a":"1"},{"a":"2"}] leaves a mapped
     * to "2". An exception part way through leaves the earlier entries in the map.
     */
    public static void copyArrayStrings(JSONObject json, String key, HashMap<String, String> map)
    throws JSONException
    {
        if (!json.has(key)) {
            return;
        }
        JSONArray array = json.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                String v = object.getString(k);
                map.put(k, v);
            }
        }
    }
}
