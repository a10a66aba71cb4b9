/*
 * Base for named tasks driven by a volatile flag that runOnce raises, canRun reads and finishRun
 * clears, with a waitTime that defaults to 30 * 1000 = 30000.
 */
package com.alibaba.nacos.configserver.server.misc;

public abstract class AbstractSpinner {

	/**
	 * Volatile so that a flag set by one thread is seen by another thread calling canRun.
	 */
	private volatile boolean running = false;
	private final long waitTime;
	private final String name;

	public abstract void process();

	public AbstractSpinner(String name) {
		this.name = name;
		this.waitTime = 30 * 1000L;
	}

	public AbstractSpinner(String name, long waitTime) {
		this.name = name;
		this.waitTime = waitTime;
	}

	public void runOnce() {
		running = true;
	}

	public long getWaitTime() {
		return waitTime;
	}

	public boolean canRun() {
		return running;
	}

	public void finishRun() {
		running = false;
	}

	public String getName() {
		return name;
	}

}
