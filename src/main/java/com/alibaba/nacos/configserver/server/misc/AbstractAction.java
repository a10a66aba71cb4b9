/*
 * Base for work units run on a thread: run() asks isCanExecute whether to go ahead, calls
 * execute(), and warns through takeTooLongWarn when the call took at least one second. Any
 * exception from execute is logged, not thrown, so the thread running the action carries on.
 */
package com.alibaba.nacos.configserver.server.misc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAction implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(AbstractAction.class);
    /**
     * 超过这个时间，警告执行耗时太长
     */
    private static final long MAX_PROCESS_TIME_WARN = 1000;
    public static final int MAX_WAIT_EXECUTE_TIME = 10 * 60;
    /**
     * 一个 job 最多包含多少条数据
     */
    public static final int MAX_REQUEST_ELEMENTS = 50;
	/**
	 * Set when the instance is built, so the gap between it and the run start is how long the
	 * action waited; both hooks receive it.
	 */
	protected Long createTime=System.currentTimeMillis();

	@Override
	public void run() {
		// The same start value is passed to isCanExecute, so a subclass can compare it with
		// createTime to judge the wait before execution.
		long start = System.currentTimeMillis();
		if (!isCanExecute(createTime, start)) {
			return;
		}
		try {
		    execute();
		    long end = System.currentTimeMillis();
		    long interval = end - start;
		    // E.g. a run taking 1200 ms gives interval 1200 >= 1000 and triggers the warning,
		    // while 999 ms does not.
		    if (interval >= MAX_PROCESS_TIME_WARN) {
		        takeTooLongWarn(createTime, start, interval);
		    }
		} catch (Exception e) {
		    logger.error("run action execute exception. action : " + toString() + e.getMessage());
        }
	}

	/**
	 * 是否允许执行，默认总是允许
	 */
	public boolean isCanExecute(long createTime, long startExecute) {
	    return true;
	}
	
	public abstract void execute();
	
	/**
	 * 记录处理时间过长
	 */
	public void takeTooLongWarn(long createTime, long start, long interval) {
	    logger.warn(getClass().getCanonicalName() + String.format(" taks too long with %s", interval));
	}
}
