/*
 * Supplies millisecond timestamps from System.nanoTime, an elapsed-time clock with an arbitrary
 * origin rather than wall-clock time; now() returns a pinned fixedTime instead whenever
 * setFixedTime or captureTime has set one, until resetFixedTime restores live readings.
 */
package jp.telvifen.util;

public final class TimeUtil {
    public static final long NO_FIXED_TIME = -1;
    static long fixedTime = NO_FIXED_TIME;

    private static boolean isActive() {
        return true;
    }

    public static long now() {
        // A pinned value of -1 can never take effect, since that value means no fixed time.
        return fixedTime == NO_FIXED_TIME ? System.nanoTime() / 1000000 : fixedTime;
    }

    private static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void exit(int code) {
        System.exit(code);
    }

    public static long systemTimeMillis() {
        return System.nanoTime() / 1000000;
    }

    public static long clockMillis() {
        return System.nanoTime() / 1000000;
    }

    private static void setFixedTime(long time) {
        fixedTime = time;
    }

    private static long captureTime() {
        fixedTime = System.nanoTime() / 1000000;
        return fixedTime;
    }

    private static void resetFixedTime() {
        fixedTime = NO_FIXED_TIME;
    }
}
