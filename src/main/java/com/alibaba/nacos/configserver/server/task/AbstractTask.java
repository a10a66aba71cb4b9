/*
 * Base for delayed, mergeable work items: each task carries an id, a type used to pick its
 * processor, and an absolute due time in milliseconds, and it becomes eligible once the clock
 * reaches that time.
 */
package com.alibaba.nacos.configserver.server.task;

public abstract class AbstractTask {

    private final String taskId;
    private final String taskType;
    private long triggerTimeMs;

    protected AbstractTask(String taskId, String type, long delayMs) {
        if (delayMs < 0) {
            throw new IllegalArgumentException("delayMs < 0");
        }

        this.taskId = taskId;
        this.taskType = type;
        // The due time is absolute, so a task created at 5000 with delayMs 1000 becomes
        // processable at 6000, and a delay of zero makes it due at once.
        this.triggerTimeMs = System.currentTimeMillis() + delayMs;
    }

    // flush中使用，新任务合并旧任务
    protected abstract void merge(AbstractTask task);

    public String getType() {
        return taskType;
    }

    public String getTaskId() {
        return taskId;
    }

    // flush中检测任务时使用，判断任务是否到时间，可以进行处理
    protected boolean shouldProcess() {
        return System.currentTimeMillis() >= triggerTimeMs;
    }

    public long getTriggerTimeMs() {
        return triggerTimeMs;
    }

    public void setTriggerTimeMs(long triggerTimeMs) {
        this.triggerTimeMs = triggerTimeMs;
    }


}
