package jp.telvifen.json;

import com.google.gson.JsonParser;

import java.nio.charset.Charset;

/**
 * Stand-in for the Live2D runtime's JSON reader, which no registry serves: parses JSON text into
 * JsonValue nodes, on Gson.
 */
public final class JsonReader {

    public static JsonValue parse(byte[] data) {
        return new JsonValue(JsonParser.parseString(new String(data, Charset.forName("UTF-8"))));
    }
}
