/*
 * Measures running time in milliseconds: time counts from construction or reset, pause adds the
 * open span to elapsedTime, and resume opens a new span.
 */
package com.melrero.dr.wallet.util;

import java.util.HashMap;

/**
 * 処理時間確認用ストップウォッチ。
 */
public class StopWatch {

	public static final HashMap<String, StopWatch> timers = new HashMap<>();

	public long startTime = System.currentTimeMillis();
	public long elapsedTime = 0L;
	public boolean running = true;


	public StopWatch() {
	}

	public StopWatch logElapsed(String timerName) {
		pause();
		String str = "TimeLog:" + elapsedTime;
		resume();
		return this;
	}

	public StopWatch pause() {
		if (running) {
			// Adding only while running means a second pause adds nothing.
			elapsedTime += System.currentTimeMillis() - startTime;
		}
		running = false;
		return this;
	}

	public StopWatch reset() {
		startTime = System.currentTimeMillis();
		elapsedTime = 0L;
		running = true;
		return this;
	}

	public StopWatch resume() {
		if (!running) {
			startTime = System.currentTimeMillis();
		}
		running = true;
		return this;
	}

}
