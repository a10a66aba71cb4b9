/*
 * Decides at startup when this server has finished loading data groups, and exposes the result
 * through getServerSyncStatus. afterSingletonsInstantiated submits one CalculateTask to a single
 * daemon worker thread. The task reads the total group count every six seconds and keeps the last
 * five increases. Once their integer average drops to ConfigSetting.meanRange or below, it sets
 * the volatile flag and ends. The flag starts false, and only that task ever sets it, always to
 * true.
 */
package com.alibaba.nacos.configserver.server.monitor;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.DataService;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckServerSyncStatusService implements SmartInitializingSingleton {
    private static final Logger logger = LoggerFactory.getLogger(CheckServerSyncStatusService.class);

    /**
     * Written by the worker thread and read by callers on other threads, hence volatile. It stays
     * false if the task ends through an exception.
     */
    private volatile Boolean serverSyncStatus = false;

    public void afterSingletonsInstantiated() {
        start();
    }

    public boolean getServerSyncStatus() {
        return serverSyncStatus;
    }

    @Autowired
    private DataService dataService;

    /**
     * Static, so every instance shares it. With one worker busy and two tasks already waiting, a
     * further execute is rejected by the executor's default abort handler.
     */
    private static LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<Runnable>(2);

    private ExecutorService executorService = new ThreadPoolExecutor(1, 1, Integer.MAX_VALUE, TimeUnit.DAYS, linkedBlockingQueue,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    String threadName = CheckServerSyncStatusService.class.getSimpleName();
                    thread.setName(threadName);
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public void start() {
        executorService.execute(new CalculateTask());
    }

    public class CalculateTask implements Runnable {

        private static final int MAX_SIZE = 5;

        /**
         * Starts at zero, so the first delta is the whole initial group count.
         */
        private Long lastGroupCount = 0l;

        private Queue<Long> queue = new LinkedList<Long>();

        @Override
        public void run() {
            try {
                run0();
                logger.info("you can open the push switch now");
            } catch (Exception e) {
                logger.error("check auto error", e);
            }
        }

        private void run0() throws Exception {
            while (!serverSyncStatus) {
                // Adding 0l widens the int size to long before boxing it into Long.
                Long currentGroupsCount = dataService.allDataGroups(DataService.DATA_TYPE.BOTH).size() + 0l;
                logger.info("[View]currentGroupCount:" + currentGroupsCount);
                // Example: counts 100, 110, 115, 117, 118, 118 give deltas 100, 10, 5, 2, 1, 0.
                // The first full window averages 118/5 = 23. After the oldest entry is dropped,
                // the window 10, 5, 2, 1, 0 averages 18/5 = 3, so the check passes if meanRange is
                // 3 or more.
                queue.add(currentGroupsCount - lastGroupCount);
                while (queue.size() > MAX_SIZE) {
                    queue.remove();
                }
                Long total = 0l;
                int queueSize = queue.size();
                // No decision is made until five deltas exist, so the flag cannot flip before
                // about 24 seconds of sleeps.
                if (MAX_SIZE == queueSize) {
                    for (Long value : queue) {
                        total = total + value;
                    }
                    if (total / queueSize <= ConfigSetting.meanRange) {
                        serverSyncStatus = true;
                        return;
                    }
                }
                Thread.sleep(6000);
                // The baseline advances after the sleep, so the next delta measures growth across
                // this six-second pause.
                lastGroupCount = currentGroupsCount;
            }
        }
    }
}
