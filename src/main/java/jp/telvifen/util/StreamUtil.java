/*
 * Reads whole files or streams into byte arrays. readStream buffers its input, copies it in
 * 1000-byte chunks into a growing buffer, and closes the caller's stream on both success and
 * failure; any failure reaches the caller unchecked through rethrowUnchecked.
 */
package jp.telvifen.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
    private static byte[] readFile(File file) throws IOException {
        byte[] data;
        if (file.exists()) {
            // The array is sized from file.length() cast to int before reading; the loop stops
            // when read returns 0 or -1, which also happens once the array is full, because the
            // requested length is then 0.
            data = new byte[((int) file.length())];
            InputStream buffered = new BufferedInputStream(new FileInputStream(file), 8192);
            int i = 0;
            while (true) {
                int read = buffered.read(data, i, data.length - i);
                if (read <= 0) {
                    break;
                }
                i += read;
            }
            buffered.close();
        } else {
            // A missing file throws FileNotFoundException carrying the absolute path.
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return data;
    }

    public static byte[] readStream(InputStream in) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = null;
            byte[] bytes;
            try {
                BufferedInputStream bufferedInputStream;
                // An existing BufferedInputStream is used as is rather than wrapped again.
                if (in instanceof BufferedInputStream) {
                    bufferedInputStream = (BufferedInputStream) in;
                } else {
                    bufferedInputStream = new BufferedInputStream(in, 8192);
                }
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] chunk = new byte[1000];
                while (true) {
                    int read = bufferedInputStream.read(chunk);
                    if (read > 0) {
                        byteArrayOutputStream.write(chunk, 0, read);
                    } else {
                        bytes = byteArrayOutputStream.toByteArray();
                        break;
                    }
                }
            } catch (Throwable th) {
                if (in != null) {
                    in.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                }
                // The original throwable is rethrown after cleanup, then passed through
                // rethrowUnchecked by the outer catch.
                throw th;
            }
            if (in != null) {
                in.close();
            }
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return bytes;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    private static byte[] readFile(String filepath) throws IOException {
        return readFile(new File(filepath));
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased, so a checked
        // exception propagates unchanged; the declared return type only lets callers write throw
        // before the call.
        throw (T) thrown;
    }
}
