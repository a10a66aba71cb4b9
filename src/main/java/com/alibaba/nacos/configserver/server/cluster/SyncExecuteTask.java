/*
 * Sends one client's sync element to one peer server over the cluster sync connection and records
 * the outcome. run looks up the connection and, if it is live, invokes the peer asynchronously
 * with a callback; if not, it requeues a sync through the cluster service. SyncCallback treats a
 * Boolean reply as success and any other reply as a String failure reason, matching what
 * SyncExecuteTaskSlave writes back, and updates the client's ClusterSyncRecord. Remote errors
 * requeue the sync only while the client is native and still connected.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.utils.TraceLogType;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Client;
import com.taobao.remoting.RequestControl;
import com.taobao.remoting.ResponseCallback;
import com.taobao.remoting.impl.RequestControlImpl;
import com.taobao.remoting.util.DIYExecutor;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncExecuteTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SyncExecuteTask.class);

    public static final long REQUEST_TIMEOUT_MS = 3000L;

    /**
     * Request timeout is 3000 ms; the byte argument is handed to RequestControlImpl as given.
     */
    private static final RequestControl REQUEST_CONTROL
            = new RequestControlImpl((byte) 2, REQUEST_TIMEOUT_MS);

    /**
     * Read once when the class is initialised, so the cluster service must be registered in
     * ServiceHolder before the first SyncExecuteTask is created.
     */
    private static ClusterService clusterService = ServiceHolder.getClusterService();

    private final String serverIp;

    private final ClientConnection client;

    private final ResponseCallback syncCallback;

    /**
     * createTime marks when this send was built, for round-trip time; syncTaskDelayTime is the
     * earlier queue wait measured by SyncDelayTask.
     */
    private final long createTime;
    private final long syncTaskDelayTime;

    public SyncExecuteTask(ClientConnection client, String serverIp, long syncTaskDelayTime) {
        this.client = client;
        this.serverIp = serverIp;
        // Record fetched when the task is built; getRecord returns null if the cache load failed.
        this.syncCallback = new SyncCallback(ClusterSyncRecord.getRecord(client));
        this.createTime = System.currentTimeMillis();
        this.syncTaskDelayTime = syncTaskDelayTime;
    }

    @Override
    public void run() {
        Client clusterConn = clusterService.getSyncConnection(serverIp);
        if (null != clusterConn && clusterConn.isConnected()) {
            // The element is built for this peer at send time, so it carries the client's current
            // data.
            clusterConn.invokeWithCallback(client.getSyncElement(serverIp), syncCallback, REQUEST_CONTROL);
        } else {
            // 'cause sync task should guarantee consistency, re-schedule the task
            clusterService.addSyncTask(client, serverIp);
            log.warn("reschedule sync task 'cause connection not available. {}", serverIp);
        }
    }

    private class SyncCallback implements ResponseCallback {
        private ClusterSyncRecord record;

        public SyncCallback(ClusterSyncRecord record) {
            this.record = record;
        }

        @Override
        public void handleResponse(Object appResponse) {
            // Any Boolean counts as success, and the slave replies true; the log shows time since
            // construction, e.g. built at 10000 ms and answered at 10250 ms logs 250ms.
            if (appResponse instanceof Boolean) {
                record.syncSuccess(client, serverIp);
                log.info("[sync-add] {}ms, Add {} to {}", (System.currentTimeMillis() - createTime), client, serverIp);
                //Print log
                EventDispatcher.fireEvent(new Events.TraceLogPrintedEvent(TraceLogType.SYNC_ADD_SUCCESS,
                        client.getOriginalHostId(), client.getPubData().size(),
                        syncTaskDelayTime, System.currentTimeMillis() - createTime, serverIp));
            } else {
                // On failure the slave sends the exception text as a String, which this cast
                // relies on.
                record.syncFailed(client, serverIp, (String) appResponse);
            }
        }

        @Override
        public void onRemotingException(int errorType, String errorMsg) {
            // 'cause sync task should guarantee consistency, re-schedule the task
            if (client.isNative() && client.getConnection().isConnected()) {
                clusterService.addSyncTask(client, serverIp);
            }
            // Fetches the record again instead of using the captured one; the failure is counted
            // whether or not a retry was queued.
            ClusterSyncRecord.getRecord(client).syncFailed(client, serverIp, errorMsg);
        }

        @Override
        public Executor getExecutor() {
            // Callbacks run on the remoting library's DIYExecutor.
            return DIYExecutor.getInstance();
        }
    }

}
