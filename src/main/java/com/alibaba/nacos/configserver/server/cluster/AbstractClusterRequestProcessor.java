/*
 * Handles the three cluster sync messages that peer servers send: element sync, delete and renew.
 * Each handler reads the client IP from the request and wraps the request in a task. It then
 * passes the task to ClientConnectionWorkersManager.dispatch keyed by that IP, so no handler does
 * the work itself. The shared base gives every handler the DIYExecutor instance and answers
 * rejected execution by throwing.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorkersManager;
import com.taobao.config.server.common.SyncClientElement;
import com.taobao.config.server.common.SyncDeleteClientElement;
import com.taobao.config.server.common.SyncRenewClientElement;
import com.taobao.remoting.RequestProcessor;
import com.taobao.remoting.util.DIYExecutor;

import java.util.concurrent.Executor;

public abstract class AbstractClusterRequestProcessor<T> implements RequestProcessor<T> {

    @Override
    public void onRejectedExecutionException(T appRequest, AppResponseOutput respOut) {
        // Any call throws; nothing is ever written to respOut on this path.
        throw new UnsupportedOperationException("never happen.");
    }

    @Override
    public Executor getExecutor() {
        // Every handler here only builds a task and dispatches it, so this executor runs just that
        // short step.
        return DIYExecutor.getInstance();
    }

    /**
     * @see com.alibaba.nacos.configserver.server.cluster.AbstractSyncTask.SyncDeleteTaskSlave
     */
    public static class SyncDeleteProcessor extends AbstractClusterRequestProcessor<SyncDeleteClientElement> {

        @Override
        public void handleRequest(SyncDeleteClientElement appRequest, AppResponseOutput output) {
            String clientIp = appRequest.getClientIp();
            // The peer's remote address stands in for the original config server IP. The slave
            // task pairs it with the original host id to find the cluster client it removes.
            Runnable requestJob = new AbstractSyncTask.SyncDeleteTaskSlave(appRequest.getOriginalHostId(),
                    output.getConnection().getRemoteAddress());
            // Dispatch is keyed by the client IP carried in the request, not by the address of the
            // peer that sent it.
            ClientConnectionWorkersManager.dispatch(clientIp, requestJob);
        }

        @Override
        public Class<SyncDeleteClientElement> interest() {
            // The request type returned here is how the remoting layer routes a message to this
            // processor.
            return SyncDeleteClientElement.class;
        }

    }

    public static class SyncElementProcessor extends AbstractClusterRequestProcessor<SyncClientElement> {

        @Override
        public void handleRequest(SyncClientElement appRequest, AppResponseOutput output) {
            String clientIp = appRequest.getClientIp();
            // The whole request and the output go to SyncExecuteTaskSlave, so that task is
            // responsible for any reply.
            ClientConnectionWorkersManager.dispatch(clientIp, new SyncExecuteTaskSlave(appRequest, output));
        }

        @Override
        public Class<SyncClientElement> interest() {
            return SyncClientElement.class;
        }

    }

    /**
     * @see com.alibaba.nacos.configserver.server.cluster.AbstractSyncRenewTask.SyncRenewTaskSlave
     */
    public static class SyncRenewProcessor extends AbstractClusterRequestProcessor<SyncRenewClientElement> {

        @Override
        public void handleRequest(SyncRenewClientElement syncRenewClientElement,
                                  AppResponseOutput appResponseOutput) {
            String originalHostId = syncRenewClientElement.getOriginalHostId();
            // The slave writes true or false to appResponseOutput once it has looked up the
            // cluster client, which is what SyncRenewCallback reads on the sending server.
            AbstractSyncRenewTask.SyncRenewTaskSlave task = new AbstractSyncRenewTask.SyncRenewTaskSlave(
                    originalHostId, appResponseOutput);
            ClientConnectionWorkersManager.dispatch(syncRenewClientElement.getClientIp(), task);
        }

        @Override
        public Class<SyncRenewClientElement> interest() {
            return SyncRenewClientElement.class;
        }

    }
}
