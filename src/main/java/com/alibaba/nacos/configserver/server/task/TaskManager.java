/*
 * Queues tasks by id and runs them on one background daemon thread. addTask stores a task, merging
 * it with any pending task that has the same id. Every 50 ms the worker snapshots the ids, removes
 * each task that is due and hands it to the processor registered for its type. The tasks and
 * processors maps are plain HashMaps shared by callers and the worker, so every access takes the
 * one lock, while processors themselves run outside it. A processor must be registered before
 * tasks of its type fall due, because a due task with no processor is dropped.
 */
package com.alibaba.nacos.configserver.server.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskManager {
    private final static Logger log = LoggerFactory.getLogger(TaskManager.class);
    /**
     * Keyed by task id, so at most one pending task exists per id.
     */
    protected final HashMap<String, AbstractTask> tasks;
    private final HashMap<String, TaskProcessor> processors;
    private final ReentrantLock lock = new ReentrantLock();

    public TaskManager(String name) {
        this(name, 32);
    }

    public TaskManager(String name, int initCapacity) {
        tasks = new HashMap<String, AbstractTask>(initCapacity);
        processors = new HashMap<String, TaskProcessor>();
        // One core and one maximum thread with an unbounded queue; the single ProcessRunnable
        // never returns, so it holds the only thread for good.
        ThreadPoolExecutor exe = new ThreadPoolExecutor(1, 1, Integer.MAX_VALUE, TimeUnit.DAYS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(name);
                // Daemon, so this endless loop does not keep the JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });

        exe.execute(new ProcessRunnable());
    }

    public boolean isEmpty() {
        lock.lock();
        try {
            return tasks.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    public int taskCount() {
        lock.lock();
        try {
            return tasks.size();
        } finally {
            lock.unlock();
        }
    }

    public void addTask(AbstractTask newTask) {
        String taskId = newTask.getTaskId();
        lock.lock();
        try {
            AbstractTask existTask = tasks.get(taskId);
            if (null == existTask) {
                tasks.put(taskId, newTask);
            } else {
                // The incoming task absorbs the pending one and then replaces it, so the map keeps
                // the newer object carrying the merged content.
                newTask.merge(existTask);
                tasks.put(taskId, newTask);
            }
        } finally {
            lock.unlock();
        }
    }

    public void addProcessor(String type, TaskProcessor taskProcessor) {
        lock.lock();
        try {
            processors.put(type, taskProcessor);
        } finally {
            lock.unlock();
        }
    }

    public void removeProcessor(String type) {
        lock.lock();
        try {
            processors.remove(type);
        } finally {
            lock.unlock();
        }
    }

    protected TaskProcessor getProcessor(AbstractTask task) {
        lock.lock();
        try {
            return processors.get(task.getType());
        } finally {
            lock.unlock();
        }
    }

    // 对列进行快照
    private Set<String> copyKeys() {
        // Copying the ids under the lock lets the worker iterate without holding it while other
        // threads keep adding tasks.
        Set<String> keys = new HashSet<String>();
        lock.lock();
        try {
            keys.addAll(tasks.keySet());
        } finally {
            lock.unlock();
        }
        return keys;
    }

    // 判断是否可处理，并移除任务
    private AbstractTask removeTask(String taskId) {
        lock.lock();
        try {
            // The due check and the removal happen under one lock hold, so a task cannot be
            // replaced between the two.
            AbstractTask task = tasks.get(taskId);
            //判断任务是否到了可执行的时间
            if (null == task || !task.shouldProcess()) {
                return null;
            }
            return tasks.remove(taskId);
        } finally {
            lock.unlock();
        }
    }

    private void processTasks() {
        Set<String> keys = copyKeys();
        for (String taskId : keys) {
            AbstractTask task = removeTask(taskId);
            // Null means the id was already removed or the task is not yet due; a not-yet-due task
            // stays in the map for a later pass.
            if (null == task) {
                continue;
            }
            TaskProcessor processor = getProcessor(task);
            if (null == processor) {
                log.error("########## processor not found for task, so discarded. " + task);
                continue;
            }
            try {
                //返回为false 表示 任务处理失败，重新加入任务
                if (!processor.process(task)) {
                    // The failed task goes back through addTask, absorbing any newer task with the
                    // same id; unless merge changes its due time, that time is already past, so it
                    // is retried on the next pass.
                    addTask(task);
                }
            } catch (Throwable e) {
                log.error("AbstractTask execute error : " + e.toString(), e);
            }
        }
    }

    private class ProcessRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    // 循环处理任务
                    Thread.sleep(50L);
                    processTasks();
                } catch (Throwable e) {
                    log.error(e.toString(), e);
                }
            }
        }
    }
}
