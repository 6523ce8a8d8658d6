/*
 * Wraps a fixed pool; the caller owns it and must shut it down.
 */
package com.brametix.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

	public static ExecutorService createThreadExecutor(int threadCnt) {
		// A threadCnt below 1 makes newFixedThreadPool throw IllegalArgumentException.
		return Executors.newFixedThreadPool(threadCnt);
	}
}
