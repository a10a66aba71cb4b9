/*
 * Static scheduling helpers over one shared scheduled executor with a single daemon thread, so it
 * never keeps the JVM alive. Every job runs in turn on that one thread, so a slow job delays the
 * rest; all delays are in milliseconds.
 */
package com.alibaba.nacos.configserver.server.misc;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ConfigInnerTimerServiceManager {

	private static final ScheduledThreadPoolExecutor TIMER = new ScheduledThreadPoolExecutor(1, runnable -> {
			Thread t = new Thread(runnable);
			t.setDaemon(true);
			t.setName("com.taobao.config.server.TimerService");
			return t;
	});

	public static <V> ScheduledFuture<V> schedule(Callable<V> job, long delayMs) {
		return TIMER.schedule(job, delayMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * The first run is immediate (initial delay 0); after that delayMs passes between the end of
	 * one run and the start of the next.
	 */
	public static synchronized ScheduledFuture<?> scheduleWithFixedDelay(Runnable job, long delayMs) {
		return TIMER.scheduleWithFixedDelay(job, 0, delayMs, TimeUnit.MILLISECONDS);
	}

	public static synchronized ScheduledFuture<?> scheduleWithFixedDelay(Runnable job, long initialDelay, long delayMs) {
	    // A negative initial delay is clamped to 0, e.g. -500 becomes an immediate first run.
	    initialDelay = initialDelay < 0 ? 0 : initialDelay;
		return TIMER.scheduleWithFixedDelay(job, initialDelay, delayMs, TimeUnit.MILLISECONDS);
	}
}
