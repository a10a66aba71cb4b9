/*
 * Handles a due task; returning false makes the manager requeue it.
 */
package com.alibaba.nacos.configserver.server.task;

public interface TaskProcessor {
    public boolean process(AbstractTask task) throws Exception;
}
