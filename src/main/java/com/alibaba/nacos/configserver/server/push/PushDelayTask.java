/*
 * Describes a pending push of one group's data, either to every subscriber or to a set of
 * connections, and processes it. All tasks for a group share the id from taskId, and merge folds
 * another task for that group into this one, widening its destinations. PushDataTaskProcessor
 * reads the group's revision and push data once. It then submits PushExecuteTask work to a fixed
 * pool, whose in-flight count is capped by a semaphore.
 */
package com.alibaba.nacos.configserver.server.push;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.DataService;
import com.alibaba.nacos.configserver.server.task.AbstractTask;
import com.alibaba.nacos.configserver.server.task.TaskProcessor;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushDelayTask extends AbstractTask {
    
    private static final Logger log = LoggerFactory.getLogger(PushDelayTask.class);
    
    public static final String TASK_TYPE = PushDelayTask.class.getName();
    
    private final GroupId group;
    
    /**
     * Null for push-to-all tasks. merge reads it only when both tasks are single-target, so that
     * null is never dereferenced.
     */
    private final Set<ClientConnection> dests;
    
    /**
     * After construction, only merge changes this, and only to true.
     */
    private volatile boolean isPushToAll;
    
    private long createTime = System.currentTimeMillis();
    
    /**
     * Stays 0 for push-to-all tasks; merge keeps this task's value and drops the other's.
     */
    private long consumeSubscriberEventTime = 0;
    
    public PushDelayTask(GroupId group) {
        super(taskId(group), TASK_TYPE, ConfigSetting.pushDelay);
        this.group = group;
        this.isPushToAll = true;
        this.dests = null;
    }
    
    public PushDelayTask(GroupId group, ClientConnection dest, long consumeSubscriberEventTime) {
        super(taskId(group), TASK_TYPE, ConfigSetting.pushDelay);
        this.group = group;
        this.isPushToAll = false;
        this.dests = new HashSet<ClientConnection>();
        this.consumeSubscriberEventTime = consumeSubscriberEventTime;
        this.dests.add(dest);
        if (dest == null) {
            throw new IllegalArgumentException("subscribers is null");
        }
    }
    
    public static String taskId(GroupId group) {
        // Example: dataId "d", groupId "g" and tenant "t" give "PushTask[d, g,t]"; only the first
        // separator has a space.
        return new StringBuilder().append("PushTask[").append(group.dataId).append(", ").append(group.groupId)
                .append(",").append(group.tenant).append("]").toString();
    }
    
    @Override
    public boolean shouldProcess() {
        // When the global push flag is off, the task is not processed, whatever the parent
        // decides.
        return ConfigSetting.getPushFlag() && super.shouldProcess();
    }
    
    @Override
    public void merge(AbstractTask task) {
        // Two single-target tasks union their destinations, so {c1} and {c2} become {c1, c2}. If
        // either task pushes to all, the result pushes to all, and the processor ignores any
        // collected destinations. The other task's create time and trigger time replace this
        // task's.
        PushDelayTask other = (PushDelayTask) task;
        if (!this.isPushToAll && !other.isPushToAll) {
            this.dests.addAll(other.dests);
        } else {
            this.isPushToAll = true;
        }
        this.createTime = other.createTime;
        this.setTriggerTimeMs(other.getTriggerTimeMs());
        log.debug("[task-merge] " + group.toString());
    }
    
    public static class PushDataTaskProcessor implements TaskProcessor {
        
        /**
         * Example: 8 processors give 16 pool threads and 16 semaphore permits.
         */
        private static final int PUSH_THREAD = Runtime.getRuntime().availableProcessors() * 2;
        private static final ThreadFactory THREAD_FACTORY = runnable -> {
            Thread thread = new Thread(runnable);
            thread.setName("pushExecuteTask-Thread");
            return thread;
        };
        /**
         * Core and maximum sizes are equal, so the pool stays at PUSH_THREAD threads, and the
         * queue has no bound. The static pool and semaphore are shared by every processor
         * instance.
         */
        private static final ExecutorService EXECUTE_PUSH_TASK_POOL = new ThreadPoolExecutor(PUSH_THREAD, PUSH_THREAD,
                1, TimeUnit.HOURS, new LinkedBlockingQueue(), THREAD_FACTORY);
        
        private static final Semaphore SEMAPHORE = new Semaphore(PUSH_THREAD);
        
        private DataService dataService;
        
        public PushDataTaskProcessor(DataService dataService) {
            this.dataService = dataService;
        }
        
        @Override
        public boolean process(AbstractTask task) throws Exception {
            PushDelayTask pushTask = (PushDelayTask) task;
            
            GroupId group = pushTask.group;
            Revision revision;
            List<Swizzle> dataList;
            try {
                // The revision and data are fetched once and shared by all destinations of this
                // task.
                revision = group.revision();
                dataList = dataService.getPushData(group);
            } catch (Exception e) {
                log.error("########## get push data failed, " + group + ", " + e.toString(), e);
                // Returns false when the revision or the data cannot be read, and pushes nothing.
                return false;
            }
            if (pushTask.isPushToAll) {
                // acquire blocks the task thread until one of the PUSH_THREAD permits is free, and
                // the semaphore is passed into each PushExecuteTask.
                SEMAPHORE.acquire();
                EXECUTE_PUSH_TASK_POOL
                        .execute(new PushExecuteTask(group, dataList, revision, pushTask.createTime, SEMAPHORE));
            } else {
                // Each destination takes one permit and one PushExecuteTask, which also carries
                // the subscriber-event wait time.
                for (ClientConnection dest : pushTask.dests) {
                    SEMAPHORE.acquire();
                    EXECUTE_PUSH_TASK_POOL.execute(new PushExecuteTask(group, dataList, revision, dest, pushTask.createTime,
                            pushTask.consumeSubscriberEventTime, SEMAPHORE));
                }
            }
            return true;
        }
    }
}
