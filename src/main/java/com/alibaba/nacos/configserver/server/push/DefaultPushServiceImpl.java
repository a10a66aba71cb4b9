/*
 * Turns data-change and new-subscriber events into delayed push tasks. A GroupDataChangedEvent
 * queues a push of the group to all subscribers. A SubscriberAddedEvent queues a push to the one
 * new client. Both go through a PushTaskManager that passes every task to one
 * PushDataTaskProcessor built on the shared DataService. The manager is created in
 * afterSingletonsInstantiated, so scheduling before that point finds pushTaskManager still null.
 */
package com.alibaba.nacos.configserver.server.push;

import com.alibaba.nacos.configserver.server.event.AbstractEventListener;
import com.alibaba.nacos.configserver.server.event.Event;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.misc.DataService;
import com.alibaba.nacos.configserver.server.misc.PushDataService;
import com.alibaba.nacos.configserver.server.task.AbstractTask;
import com.alibaba.nacos.configserver.server.task.TaskManager;
import com.alibaba.nacos.configserver.server.task.TaskProcessor;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

@Service
public class DefaultPushServiceImpl extends AbstractEventListener implements PushDataService,
        SmartInitializingSingleton {
    
    private PushTaskManager pushTaskManager;
    
    private DataService dataService;
    
    public DefaultPushServiceImpl(DataService dataService) {
        this.dataService = dataService;
    }
    
    @Override
    public void afterSingletonsInstantiated() {
        pushTaskManager = new PushTaskManager(this.dataService);
    }
    
    @Override
    public void scheduleSinglePush(GroupId groupId, ClientConnection dest, long consumeSubscriberEventTime) {
        // A client that is already disconnected gets no task, and the call returns quietly.
        if (dest.getConnection().isConnected()) {
            PushDelayTask task = new PushDelayTask(groupId, dest, consumeSubscriberEventTime);
            pushTaskManager.addTask(task);
        }
    }
    
    @Override
    public void scheduleAllPush(GroupId groupId) {
        // No connection check is made here, because the task targets every subscriber of the
        // group.
        PushDelayTask task = new PushDelayTask(groupId);
        pushTaskManager.addTask(task);
    }
    
    @Override
    public long getPendingPushTaskCount() {
        return pushTaskManager.taskCount();
    }
    
    @Override
    public List<Class<? extends Event>> interest() {
        List<Class<? extends Event>> types = new ArrayList<Class<? extends Event>>();
        types.add(Events.GroupDataChangedEvent.class);
        types.add(Events.SubscriberAddedEvent.class);
        return types;
    }
    
    @Override
    public void onEvent(Event event) {
        if (event instanceof Events.GroupDataChangedEvent) {
            Events.GroupDataChangedEvent changedEvent = (Events.GroupDataChangedEvent) event;
            scheduleAllPush(changedEvent.group);
        } else if (event instanceof Events.SubscriberAddedEvent) {
            Events.SubscriberAddedEvent addedEvent = (Events.SubscriberAddedEvent) event;
            // The third argument is how long the event waited: an event created at 1000 ms and
            // handled at 1250 ms gives 250.
            scheduleSinglePush(addedEvent.group, addedEvent.client, System.currentTimeMillis() - addedEvent.createTime);
        }
    }
    
    public class PushTaskManager extends TaskManager {
        
        private TaskProcessor processor;
        
        public PushTaskManager(DataService dataService) {
            super("com.taobao.config.server.PushTaskManager", 1024);
            processor = new PushDelayTask.PushDataTaskProcessor(dataService);
        }
        
        @Override
        protected TaskProcessor getProcessor(AbstractTask task) {
            // The same processor instance serves every task, whatever its type.
            return processor;
        }
    }
}
