package jp.telvifen.h;

/**
 * Stand-in for the Live2D runtime's physics and pose: holds the settings' JSON and applies nothing
 * (no simulation is rebuilt).
 */
public final class v {

    private final jp.telvifen.q.b settings;

    public v(byte[] json) {
        settings = jp.telvifen.q.a_2.a(json);
    }

    public void a(jp.telvifen.a_2 model) {
    }
}
