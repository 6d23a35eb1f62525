package jp.telvifen.q;

import com.google.gson.JsonParser;

import java.nio.charset.Charset;

/**
 * Stand-in for the Live2D runtime's JSON reader, which no registry serves: parses JSON text into
 * b nodes, on Gson.
 */
public final class a_2 {

    public static b a(byte[] data) {
        return new b(JsonParser.parseString(new String(data, Charset.forName("UTF-8"))));
    }
}
