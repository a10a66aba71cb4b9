/*
 * Master and slave sides of deleting a client across the cluster. SyncDeleteTask sends a one-way
 * delete for one client to one peer, but only if a sync connection to that peer exists. On the
 * peer, SyncDeleteProcessor builds a SyncDeleteTaskSlave. That task removes the matching cluster
 * client from the worker that runs it and logs whether one was found.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorker;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.taobao.config.server.common.SyncDeleteClientElement;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Client;
import com.taobao.remoting.RequestControl;
import com.taobao.remoting.impl.RequestControlImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * sync tasks for the cluster
 *
 */
public abstract class AbstractSyncTask implements Runnable {

    /**
     * master action for cluster sync DELETE
     * 
     */
    public static class SyncDeleteTask extends AbstractSyncTask {

        private static final Logger log = LoggerFactory.getLogger(SyncDeleteTask.class);
        private static final RequestControl REQUEST_CONTROL = new RequestControlImpl((byte) 1);

        /**
         * Fetched from ServiceHolder on the first run and then shared by all SyncDeleteTask
         * instances.
         */
        private static ClusterService clusterService = null;

        private final ClientConnection client;
        private final String serverIp;

        public SyncDeleteTask(ClientConnection client, String serverIp) {
            this.client = client;
            this.serverIp = serverIp;
        }

        @Override
        public void run() {
            if (null == clusterService) {
                clusterService = ServiceHolder.getClusterService();
            }
            // If there is no connection to serverIp, the delete is not sent and nothing is logged.
            Client clusterConn = clusterService.getSyncConnection(serverIp);
            if (null != clusterConn) {
                SyncDeleteClientElement appRequest = new SyncDeleteClientElement(client);
                // One-way sends expect no reply, so this task learns nothing about whether the
                // peer removed the client.
                clusterConn.oneway(appRequest, REQUEST_CONTROL);
                log.info("[sync-delete-master] Delete " + client + " to " + serverIp);
            }
        }
    }

    /**
     * Slave action for cluster sync DELETE
     * 
     */
    public static class SyncDeleteTaskSlave extends AbstractSyncTask {

        public static final Logger log = LoggerFactory.getLogger(SyncDeleteTaskSlave.class);

        private long createTime;
        private String originalHostId;
        private String originalCsIp;

        public SyncDeleteTaskSlave(String originalHostId, String originalCsIp) {
            this.originalHostId = originalHostId;
            this.originalCsIp = originalCsIp;
            // Set at construction, so pendingTime in run measures how long the task waited before
            // it ran.
            this.createTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            long pendingTime = System.currentTimeMillis() - createTime;
            // A wait of 600 ms or more only adds a warning; the removal below still runs.
            if (pendingTime >= 600L) {
                log.warn("[drop-cluster-request] Pending too long in queue. " + pendingTime);
            }
            ClientConnectionWorker worker = ClientConnectionWorker.getWorker();
            // The cluster client is matched by original host id and the address of the peer that
            // sent the delete.
            ClientConnection clusterClient = worker.removeClusterClient(originalHostId, originalCsIp);
            if (null == clusterClient) {
                log.error("########## cluster client not found for delete package, {}", originalHostId);
            } else {
                log.info("[sync-delete-slave] Delete " + clusterClient);
            }
        }
    }
}
