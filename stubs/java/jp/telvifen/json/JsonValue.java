package jp.telvifen.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Live2D runtime's JSON node: an object, a list or a scalar, over a Gson element.
 */
public final class JsonValue {

    private final JsonElement element;

    JsonValue(JsonElement element) {
        this.element = element;
    }

    /** The member under key, or null when this is no object or has no such member. */
    public JsonValue get(String key) {
        if (!element.isJsonObject()) return null;
        return wrap(element.getAsJsonObject().get(key));
    }

    /** The list item at index, or null when this is no list or the index is outside it. */
    public JsonValue get(int index) {
        if (!element.isJsonArray()) return null;
        JsonArray array = element.getAsJsonArray();
        return index < 0 || index >= array.size() ? null : wrap(array.get(index));
    }

    /** The list items; empty when this is no list. */
    public List<JsonValue> getList() {
        List<JsonValue> list = new ArrayList<JsonValue>();
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) list.add(wrap(item));
        }
        return list;
    }

    /** A scalar's text; objects and lists give their JSON. */
    @Override
    public String toString() {
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static JsonValue wrap(JsonElement value) {
        return value == null || value.isJsonNull() ? null : new JsonValue(value);
    }
}
