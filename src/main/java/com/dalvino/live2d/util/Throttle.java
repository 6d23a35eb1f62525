/*
 * Static debounce check. Each call records the current time and reports whether the previous call,
 * of either kind, came less than 100 or 500 ms earlier.
 */
package com.dalvino.live2d.util;

public final class Throttle
{
	public static final long DURATION_100_MS = 100L;
	public static final long DURATION_200_MS = 200L;
	public static final long DURATION_300_MS = 300L;
	public static final long DURATION_400_MS = 400L;
	public static final long DURATION_500_MS = 500L;
	public static final long DURATION_600_MS = 600L;
	public static final long DURATION_700_MS = 700L;
	public static final long DURATION_800_MS = 800L;

	/**
	 * Shared by both checks without synchronization. It starts at zero, so the first call sees a
	 * huge gap and returns false.
	 */
	private static long lastTimeMillis = 0L;

	public static boolean isWithinShortInterval()
	{
		long timeMillis = System.currentTimeMillis();
		long diffMillis = timeMillis - lastTimeMillis;
		lastTimeMillis = timeMillis;
		// E.g. calls 60 ms apart return true, while equal timestamps or a backward clock step
		// return false.
		return 0L < diffMillis && diffMillis < DURATION_100_MS;
	}

	public static boolean isWithinMediumInterval()
	{
		long timeMillis = System.currentTimeMillis();
		long diffMillis = timeMillis - lastTimeMillis;
		lastTimeMillis = timeMillis;
		return 0L < diffMillis && diffMillis < DURATION_500_MS;
	}
}
