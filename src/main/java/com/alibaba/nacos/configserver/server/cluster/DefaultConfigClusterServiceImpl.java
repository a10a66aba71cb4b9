/*
 * Runs the cluster sync side of the server: it turns client publish, unpublish and disconnect
 * events into per-peer sync tasks and queues them in a SyncTaskManager, whose processor later
 * hands them to client workers. afterSingletonsInstantiated creates that manager, raises the
 * server-list group revision and schedules the periodic renew task and a size log, so no sync task
 * can be queued before Spring calls it. Peer lists and sync connections come from the injected
 * ClusterConnectionListener. Only native clients are synced.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.event.AbstractEventListener;
import com.alibaba.nacos.configserver.server.event.Event;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.misc.ConfigInnerTimerServiceManager;
import com.alibaba.nacos.configserver.server.task.AbstractTask;
import com.alibaba.nacos.configserver.server.task.TaskManager;
import com.alibaba.nacos.configserver.server.task.TaskProcessor;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.remoting.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

@Service
public class DefaultConfigClusterServiceImpl extends AbstractEventListener
        implements ClusterService, SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(DefaultConfigClusterServiceImpl.class);

    /**
     * Null until afterSingletonsInstantiated runs; addSyncTask and getPendingSyncTaskCount need it
     * set.
     */
    private SyncTaskManager syncTaskManager;

    private ClusterConnectionListener outgoingConnListener;

    public DefaultConfigClusterServiceImpl(ClusterConnectionListener outgoingConnListener) {
        this.outgoingConnListener = outgoingConnListener;
    }

    /**
     * Spring calls this once every singleton exists, so the listener and other beans are ready
     * when the tasks start.
     */
    @Override
    public void afterSingletonsInstantiated() {
        this.syncTaskManager = new SyncTaskManager();
        // register as group
        GroupId serverlistGroup
                = GroupId.getSingleton("com.taobao.config.serverlist", "DEFAULT_GROUP",
                "DEFAULT_TENANT");
        // Raises the revision of the singleton server-list group obtained just above.
        serverlistGroup.increaseRevision();

        // schedule task
        ConfigInnerTimerServiceManager.scheduleWithFixedDelay(
                new AbstractSyncRenewTask.SyncRenewSchedulerTask(),
                AbstractSyncRenewTask.SyncRenewSchedulerTask.RENEW_PERIOD
        );

        // Every 10 seconds logs how many records the weak cache still holds, which shows whether
        // records are being reclaimed.
        ConfigInnerTimerServiceManager.scheduleWithFixedDelay(() -> {
            log.info("ClusterSyncRecord size: {}", ClusterSyncRecord.getClient2Record().size());
        }, TimeUnit.SECONDS.toMillis(10));
    }

    @Override
    public List<String> getClusterMemberIPs() {
        return outgoingConnListener.getClusterMemberIPs();
    }

    @Override
    public List<String> getServerlistWithoutMe() {
        return outgoingConnListener.getServerlistWithoutMe();
    }

    @Override
    public Client getSyncConnection(String serverIp) {
        return outgoingConnListener.getSyncConnection(serverIp);
    }

    @Override
    public void addSyncTask(ClientConnection client, String serverIp) {
        // Filters out non-native clients and the server's own IP (ConfigSetting.serverIp), then
        // queues a delayed sync for this client and peer.
        if (client.isNative() && !serverIp.equals(ConfigSetting.serverIp)) {
            doAddSyncTask(client, serverIp);
        }
    }

    private void doAddSyncTask(ClientConnection client, String serverIp) {
        // The task key is "<hostId> to <serverIp>", one per client and peer pair.
        AbstractTask task = new SyncDelayTask(client, serverIp);
        syncTaskManager.addTask(task);
        log.debug("[sync-schedule] {} to {}", client, serverIp);
    }

    /**
     * Fans out one sync task per peer from getServerlistWithoutMe; each still passes the self-IP
     * check above.
     */
    @Override
    public void addSyncTask(ClientConnection client) {
        if (client.isNative()) {
            for (String serverIp : getServerlistWithoutMe()) {
                addSyncTask(client, serverIp);
            }
        }
    }

    @Override
    public long getPendingSyncTaskCount() {
        return this.syncTaskManager.taskCount();
    }
    /**
     * Events this listener subscribes to; onEvent handles exactly these three types.
     */
    @Override
    public List<Class<? extends Event>> interest() {
        List<Class<? extends Event>> types = new ArrayList<Class<? extends Event>>();
        types.add(Events.NonPersistDataPublishedEvent.class);
        types.add(Events.NonPersistPublisherRemovedEvent.class);
        types.add(Events.ClientDisconnectedEvent.class);
        return types;
    }

    @Override
    public void onEvent(Event event) {
        if (event instanceof Events.NonPersistDataPublishedEvent) {
            Events.NonPersistDataPublishedEvent dpe = (Events.NonPersistDataPublishedEvent) event;
            // Both publish and publisher removal resync the client's full state to every peer,
            // only for native clients in non-persistent groups.
            if (dpe.client.isNative() && dpe.group.isNonPersist()) {
                addSyncTask(dpe.client);
            }
        } else if (event instanceof Events.NonPersistPublisherRemovedEvent) {
            Events.NonPersistPublisherRemovedEvent pre = (Events.NonPersistPublisherRemovedEvent) event;
            if (pre.client.isNative() && pre.group.isNonPersist()) {
                addSyncTask(pre.client);
            }
        } else if (event instanceof Events.ClientDisconnectedEvent) {
            Events.ClientDisconnectedEvent cde = (Events.ClientDisconnectedEvent) event;
            if (cde.client.isNative()) {
                // A disconnect queues delete tasks instead of syncs, for native clients regardless
                // of group.
                addDisconnectedSyncTask(cde.client);
            }
        }
    }

    /**
     * Unlike addSyncTask, this path neither checks isNative nor compares against the server's own
     * IP; its caller checks isNative.
     */
    private void addDisconnectedSyncTask(ClientConnection client) {
        for (String serverIp : getServerlistWithoutMe()) {
            AbstractTask task = new SyncDelayTask(client, serverIp, true);
            syncTaskManager.addTask(task);
            log.debug("[sync-schedule] {} to {}", client, serverIp);
        }
    }

    /**
     * Inner class; every task shares one SyncTaskProcessor, since getProcessor ignores the task.
     */
    public class SyncTaskManager extends TaskManager {

        private final TaskProcessor processor = new SyncDelayTask.SyncTaskProcessor();

        public SyncTaskManager() {
            super(SyncTaskManager.class.getCanonicalName(), 1024);
        }

        @Override
        protected TaskProcessor getProcessor(AbstractTask task) {
            return processor;
        }
    }

}
