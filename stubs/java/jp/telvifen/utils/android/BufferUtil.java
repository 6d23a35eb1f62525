package jp.telvifen.utils.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the Live2D framework's buffer helper.
 */
public final class BufferUtil {

    /** The values in a direct buffer: the given one when it is large enough, else a new one. */
    public static FloatBuffer setupFloatBuffer(FloatBuffer buffer, float[] values) {
        if (buffer == null || buffer.capacity() < values.length) {
            buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        buffer.clear();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
