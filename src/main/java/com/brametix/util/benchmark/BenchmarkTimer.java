/*
 * Measures elapsed nanoseconds and reports them as whole milliseconds.
 */
package com.brametix.util.benchmark;

public class BenchmarkTimer {

	long startTime = 0;
	long stopTime = 0;

	public void start() {
		startTime = System.nanoTime();
		// Resetting stop here makes getMilliseconds read 0 until stop is called.
		stopTime = startTime;
	}

	public void stop() {
		stopTime = System.nanoTime();
	}

	public long getMilliseconds() {
		// Integer division truncates: 1,999,999 ns gives 1.
		return (stopTime - startTime) / 1_000_000L;
	}
}
