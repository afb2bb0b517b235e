/*
 * Measures wall-clock time from start to stop; read it only after both are called, in that order.
 */
package com.brametix.util.time;

/**
 * 경과 시간 측정
 */
public class BenchmarkTimer {

	private long startTime = 0;
	private long stopTime = 0;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	public long getMilliseconds() {
		return stopTime - startTime;
	}

	public double getSeconds() {
		// Example: 1500 ms gives 1.5.
		return getMilliseconds() / 1000d;
	}
}
