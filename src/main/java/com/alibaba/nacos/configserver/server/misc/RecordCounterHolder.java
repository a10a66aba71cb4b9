/*
 * Process-wide singleton of counters for pushes, failed pushes, empty pushes, syncs, failed syncs
 * and processed requests. Each counter is an AtomicLong, so increments from many threads are never
 * lost, and each getter returns that counter's current value; no method here resets or decreases
 * them.
 */
package com.alibaba.nacos.configserver.server.misc;

import java.util.concurrent.atomic.AtomicLong;

public final class RecordCounterHolder {
	
	/**
	 * Created eagerly during class initialization, which the JVM runs once, and the constructor is
	 * private, so getHolder always returns this same instance.
	 */
	private static RecordCounterHolder holder = new RecordCounterHolder();
	
	private RecordCounterHolder() {
		
	}
	
	/**
	 * Every counter starts at 0 and is read on its own, so two values read one after the other may
	 * not come from the same moment.
	 */
	private final AtomicLong pushCount = new AtomicLong(0);
	private final AtomicLong pushFailedCount = new AtomicLong(0);
	
	private final AtomicLong syncFailedCount = new AtomicLong(0);
	private final AtomicLong syncCount = new AtomicLong(0);
	private final AtomicLong processRequestCount = new AtomicLong(0);
	private final AtomicLong pushEmptyCount = new AtomicLong(0);

	public static RecordCounterHolder getHolder() {
		return holder;
	}
	
	public void increasePushCount() {
		pushCount.incrementAndGet();
	}
	
	public void increaseSyncCount() {
		syncCount.incrementAndGet();
	}
	
	public void increaseProcessRequestCount() {
		processRequestCount.incrementAndGet();
	}
	
	public void increasePushFailedCount() {
		pushFailedCount.incrementAndGet();
	}
	
	public void increaseSyncFailedCount() {
		syncFailedCount.incrementAndGet();
	}

	public void increasePushEmptyCount() {
		pushEmptyCount.incrementAndGet();
	}
	
	public long getPushCount() {
		return pushCount.longValue();
	}
	
	public long getSyncCount() {
		return syncCount.longValue();
	}
	
	public long getPushFailedCount() {
		return pushFailedCount.longValue();
	}
	
	public long getSyncFailedCount() {
		return syncFailedCount.longValue();
	}
	
	public long getPushEmptyCount() {
		return pushEmptyCount.longValue();
	}
	
	public long getProcessRequestCount() {
		return processRequestCount.longValue();
	}
}
