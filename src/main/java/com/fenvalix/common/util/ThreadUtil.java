/*
 * Checks whether the calling thread's name is "main".
 */
package com.fenvalix.common.util;

public class ThreadUtil {

	public static boolean isInUiThread() {
		// Compares only the thread's name, so any thread named "main" counts.
		return Thread.currentThread().getName().equals("main");
	}

}
