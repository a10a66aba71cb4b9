/*
 * Keeps clients that peer servers learned through sync alive across the cluster. Each run, the
 * scheduler task dispatches one SyncRenewTask to every worker. Each worker sends a renew request
 * for each native client to every other server, then removes cluster clients whose last renew is
 * more than three minutes old. On the receiving server, SyncRenewTaskSlave renews the matching
 * cluster client and replies true or false. SyncRenewCallback records the result; on false it
 * queues an add sync task, because the peer no longer knows the client.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorker;
import com.alibaba.nacos.configserver.server.client.ClientConnectionWorkersManager;
import com.alibaba.nacos.configserver.server.client.ClientDisconnectAction;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.taobao.config.server.common.SyncRenewClientElement;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Client;
import com.taobao.remoting.RequestControl;
import com.taobao.remoting.RequestProcessor;
import com.taobao.remoting.ResponseCallback;
import com.taobao.remoting.impl.RequestControlImpl;
import com.taobao.remoting.util.DIYExecutor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cluster sync renew task 
 */
public abstract class AbstractSyncRenewTask extends AbstractSyncTask {

    /**
     * master scheduler task
     */
    public static class SyncRenewSchedulerTask extends AbstractSyncRenewTask {

        private static final Logger log = LoggerFactory.getLogger(SyncRenewSchedulerTask.class);
        /**
         * Thirty seconds expressed in milliseconds, 30000.
         */
        public static final long RENEW_PERIOD = TimeUnit.SECONDS.toMillis(30L);

        @Override
        public void run() {
            // Catching Throwable means a failure while building or dispatching the task is only
            // logged and never leaves run.
            try {
                // One stateless instance goes to all workers. Each run finds its worker through
                // ClientConnectionWorker.getWorker() instead of holding one.
                SyncRenewTask task = new SyncRenewTask();
                ClientConnectionWorkersManager.dispatchToAll(task);
            } catch (Throwable e) {
                log.error("########## " + e.toString(), e);
            }
        }
    }

    /**
     * master real task 
     */
    public static class SyncRenewTask extends AbstractSyncRenewTask {

        private static final Logger log = LoggerFactory.getLogger(SyncRenewTask.class);
        private static final RequestControl REQUEST_CONTROL = new RequestControlImpl((byte) 1);
        /**
         * 180000 ms, which is six times RENEW_PERIOD.
         */
        private static final long MAX_RENEW_ABSENT_TIME = TimeUnit.MINUTES.toMillis(3);

        @Override
        public void run() {
            // Renews for this worker's native clients go out first, then this worker's stale
            // cluster clients are removed.
            sendRenewForNativeClients();
            checkRenewForClusterClients();
        }

        private void sendRenewForNativeClients() {
            // The worker is looked up when run executes, so the task acts on the clients of
            // whichever worker runs it.
            ClientConnectionWorker worker = ClientConnectionWorker.getWorker();
            Iterator<ClientConnection> iter = worker.nativeClientsIterator();
            while (iter.hasNext()) {
                ClientConnection client = iter.next();
                sendRenewForNativeClient(client);
            }
        }

        private void sendRenewForNativeClient(ClientConnection client) {
            // The peer list is read again for each client. A peer without a sync connection yet
            // gets a null conn and is skipped this round.
            List<String> otherServers = ServiceHolder.getClusterService().getServerlistWithoutMe();
            for (String otherServer : otherServers) {
                Client conn = ServiceHolder.getClusterService().getSyncConnection(otherServer);
                if (null != conn) {
                    SyncRenewClientElement appRequest = new SyncRenewClientElement(client);
                    ResponseCallback callback = new SyncRenewCallback(client, otherServer);
                    // The call is asynchronous: the peer's true or false answer, or a remoting
                    // failure, arrives later in SyncRenewCallback.
                    conn.invokeWithCallback(appRequest, callback, REQUEST_CONTROL);
                }
            }
        }

        private void checkRenewForClusterClients() {
            // Stale clients are collected first and disconnected only after the loop, so the
            // disconnect action runs once the iterator is no longer in use.
            List<ClientConnection> disconnectClients = new LinkedList<ClientConnection>();
            Iterator<ClientConnection> iter = ClientConnectionWorker.getWorker().clusterClientsIterator();
            while (iter.hasNext()) {
                ClientConnection client = iter.next();
                // Example: a last renew 200 s ago gives 200000 ms, which is above 180000, so the
                // client is removed; one renewed 170 s ago stays.
                long renewAbsent = System.currentTimeMillis() - client.lastRenewTime();
                if (renewAbsent > MAX_RENEW_ABSENT_TIME) {
                    disconnectClients.add(client);
                    log.warn("########## remove {}, renew absent {}s", client, TimeUnit.MILLISECONDS.toSeconds(renewAbsent));
                }
            }
            for (ClientConnection disconnectClient : disconnectClients) {
                // Each disconnect action runs synchronously on this thread, keyed by the client's
                // original host id and original config server IP.
                new ClientDisconnectAction(disconnectClient.getOriginalHostId(), disconnectClient.originalCsIp).run();
            }
        }
    }

    /**
     *
     * called when Renew message come
     *
     */
    public static class SyncRenewTaskSlave implements Runnable {

        private static final Logger log = LoggerFactory.getLogger(SyncRenewTaskSlave.class);
        private final String originalHostId;
        private final RequestProcessor.AppResponseOutput output;

        public SyncRenewTaskSlave(String originalHostId, RequestProcessor.AppResponseOutput output) {
            this.originalHostId = originalHostId;
            this.output = output;
        }

        @Override
        public void run() {
            ClientConnectionWorker worker = ClientConnectionWorker.getWorker();
            // The cluster client is found by its original host id together with the address of the
            // peer that sent the renew.
            ClientConnection clusterClient = worker.findClusterClient(originalHostId,
                    output.getConnection().getRemoteAddress());
            if (null != clusterClient) {
                clusterClient.renew(); // renew in the worker(!)
                // False tells the sending server that this peer lacks the client, and the sender
                // reacts by re-adding it.
                output.write(true);
                log.debug("[sync-renew-slave] {}", clusterClient);
            } else {
                output.write(false);
                log.error("########## cluster client not found for renew package, {}", originalHostId);
            }
        }
    }

    /**
     *
     * callback for RENEW result
     *
     */
    public static class SyncRenewCallback implements ResponseCallback {
        private final ClientConnection client;
        private final String otherServer;

        public SyncRenewCallback(ClientConnection client, String otherServer) {
            this.client = client;
            this.otherServer = otherServer;
        }

        @Override
        public Executor getExecutor() {
            return DIYExecutor.getInstance();
        }

        @Override
        public void handleResponse(Object appResponse) {
            // The record may be null; in that case only the bookkeeping is skipped, and the re-add
            // on false still happens.
            ClusterSyncRecord record = ClusterSyncRecord.getRecord(client);
            // The response is cast to Boolean, which matches the true or false that
            // SyncRenewTaskSlave writes.
            if ((Boolean) appResponse) {
                if (null != record) {
                    record.renewSuccess(client, otherServer);
                }
            } else {
                // WARN !! cannot send RENEW packet recursively. so, use ADD.
                ServiceHolder.getClusterService().addSyncTask(client, otherServer);
                if (null != record) {
                    record.renewFailed(client, otherServer, "cluster client not found.");
                }
            }
        }

        @Override
        public void onRemotingException(int errorType, String errorMsg) {
            // A transport failure is only recorded. Nothing is re-added here, so the client is
            // sent again in the next renew round.
            ClusterSyncRecord record = ClusterSyncRecord.getRecord(client);
            if (null != record) {
                record.renewFailed(client, otherServer, errorMsg);
            }
        }
    }

}
