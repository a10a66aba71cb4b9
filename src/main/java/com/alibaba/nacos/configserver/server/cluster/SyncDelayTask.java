/*
 * Delayed unit of work for syncing one client to one peer server. Tasks are queued by the cluster
 * service's SyncTaskManager; shouldProcess holds a task back while the peer has no live sync
 * connection, and SyncTaskProcessor then turns it into either a SyncExecuteTask that sends the
 * client's data or a SyncDeleteTask for a disconnected client. The resulting runnable goes to the
 * client worker chosen by the client's original host IP.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorkersManager;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.task.AbstractTask;
import com.alibaba.nacos.configserver.server.task.TaskProcessor;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncDelayTask extends AbstractTask {

    private static final Logger log = LoggerFactory.getLogger(SyncDelayTask.class);

    /**
     * Passed to AbstractTask together with the key and TASK_TYPE.
     */
    public static final long SYNC_DELAY_MS = 1000L;

    public static final String TASK_TYPE = SyncDelayTask.class.getName();

    /**
     * Set at construction and used by the processor to measure how long the task waited.
     */
    public long createTime = System.currentTimeMillis();

    private final String serverIp;

    private final ClientConnection client;

    private final boolean isDisconnectedTask;

    public SyncDelayTask(ClientConnection client, String serverIp) {
        // Key "<originalHostId> to <serverIp>" pairs one client with one peer.
        super(client.getOriginalHostId() + " to " + serverIp, TASK_TYPE, SYNC_DELAY_MS);
        this.client = client;
        this.serverIp = serverIp;
        this.isDisconnectedTask = false;
    }
    /**
     * The two-argument constructor matches this one with isDisconnectedTask false.
     */
    public SyncDelayTask(ClientConnection client, String serverIp, boolean isDisconnectedTask) {
        super(client.getOriginalHostId() + " to " + serverIp, TASK_TYPE, SYNC_DELAY_MS);
        this.client = client;
        this.serverIp = serverIp;
        this.isDisconnectedTask = isDisconnectedTask;
    }

    /**
     * Only logs; no state from the other task is copied into this one.
     */
    @Override
    protected void merge(AbstractTask task) {
        log.debug("[sync-merge] {}", task);
    }

    @Override
    protected boolean shouldProcess() {
        // Processing waits while the peer connection is missing or disconnected, and also defers
        // to the base class check.
        Client clusterConn = ServiceHolder.getClusterService().getSyncConnection(serverIp);
        return null != clusterConn && clusterConn.isConnected()
                && super.shouldProcess();
    }

    @Override
    public String toString() {
        return "AbstractSyncTask[" + client.getOriginalHostId() + " -> " + serverIp + "]";
    }

    public boolean isDisconnectedTask() {
        return isDisconnectedTask;
    }

    public static class SyncTaskProcessor implements TaskProcessor {

        @Override
        public boolean process(AbstractTask task) {
            // The cast holds because the cluster service adds only SyncDelayTask instances to
            // SyncTaskManager.
            SyncDelayTask syncTask = (SyncDelayTask)task;
            ClientConnection client = syncTask.client;
            String serverIp =  syncTask.serverIp;
            Runnable workerTask = null;
            if (syncTask.isDisconnectedTask) {
                workerTask = new AbstractSyncTask.SyncDeleteTask( client, serverIp);
            } else {
                // The wait travels to the execute task for trace logs: created at 5000 ms and
                // processed at 6200 ms gives 1200.
                workerTask = new SyncExecuteTask(client, serverIp, (System.currentTimeMillis() - syncTask.createTime));
            }
            // Dispatching by original host IP sends every task for the same host to the same
            // worker key.
            ClientConnectionWorkersManager.dispatch(client.originalHostIp(), workerTask);
            // Returns true once dispatched; the send outcome is reported later through
            // SyncExecuteTask's callback.
            return true;
        }
    }

}
