package com.prilaren.clistenerproutility;

/**
 * Small helpers of the recognizer threads.
 */
public class ToolKit {
	/**
	 * Time of the last SetStartTime call, in milliseconds since boot.
	 */
	private static long s_lStartTime = 0;

	/**
	 * Sleeps without a checked exception. An interrupt ends the sleep early and is kept set on the
	 * thread.
	 */
	public static void sleep(long lMillis) {
		try {
			Thread.sleep(lMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Marks the start of a timed step.
	 */
	public static void SetStartTime() {
		s_lStartTime = android.os.SystemClock.elapsedRealtime();
	}
}
