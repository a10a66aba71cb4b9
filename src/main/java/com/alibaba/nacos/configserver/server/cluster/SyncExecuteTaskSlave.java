/*
 * Handles an incoming sync request from a peer server: it mirrors that peer's client as a local
 * cluster client and brings the local registry in line with the peer's view. run drops requests
 * that waited in the queue too long, otherwise calls addSyncClient and writes true, or the
 * exception text, back as the reply read by SyncExecuteTask. addSyncClient registers missing
 * services, registers or updates an instance per published entry, records tenants and group
 * mappings on the client, and finally deregisters groups the client had locally that this request
 * no longer lists. The request thus acts as the client's full state, not a delta.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorker;
import com.alibaba.nacos.configserver.server.misc.RequestProcessContext;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.nacos.IPubInfoFactory;
import com.alibaba.nacos.configserver.server.nacos.NacosServiceDataSourceExchange;
import com.alibaba.nacos.configserver.server.nacos.RichClientConnection;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.SyncClientElement;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PubInfo;
import com.taobao.config.server.common.info.RevisedData;
import com.taobao.remoting.RequestProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncExecuteTaskSlave implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SyncExecuteTaskSlave.class);

    private final SyncClientElement element;

    private final RequestProcessor.AppResponseOutput output;

    /**
     * Captured at construction so run can measure time spent queued.
     */
    private final long createTime;

    public SyncExecuteTaskSlave(SyncClientElement element, RequestProcessor.AppResponseOutput output) {
        this.element = element;
        this.output = output;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        long pendingTime = System.currentTimeMillis() - createTime;
        // At 600 ms or more of waiting the request is dropped without writing any reply, e.g.
        // created at 1000 ms and run at 1650 ms.
        if (System.currentTimeMillis() - createTime >= 600L) {
            log.warn("[drop-cluster-request] Pending too long in queue. " + pendingTime);
            return;
        }
        try {
            // The original server IP is taken from the remote address of the connection the
            // request arrived on.
            addSyncClient(element, output.getConnection().getRemoteAddress());
            output.write(true);
        } catch (Exception e) {
            output.write(e.toString());
            log.error("[sync-slave-error] " + e.toString(), e); // should not be happen
        }
    }

    /**
     * Find-then-add on the worker from ClientConnectionWorker.getWorker(); an existing client for
     * this host and server is reused, so repeated syncs update one client.
     */
    public static ClientConnection addClusterClientIfAbsent(String originalHostId, String originalCsIp,
                                                            String originalCsRole) {
        ClientConnectionWorker worker = ClientConnectionWorker.getWorker();
        ClientConnection client = worker.findClusterClient(originalHostId, originalCsIp);
        if (null == client) {
            client = worker.addClusterClient(originalHostId, originalCsIp, originalCsRole);
            log.info("[sync-add-slave] " + client);
        }
        return client;
    }

    public void addSyncClient(SyncClientElement element, String originalCsIp) {
        String originalHostId = element.originalHostId;
        // The cast requires the worker to create RichClientConnection instances.
        RichClientConnection client = (RichClientConnection)addClusterClientIfAbsent(
                originalHostId, originalCsIp, element.serverRole);
        client.setIamSkyWalker(element.iamSkyWalker);
        client.setIamSkyWalker2(element.iamSkyWalker2);

        // These requested groups are what survives the final deregistration step; persistent
        // groups skipped below are not added.
        List<GroupId> requestGroups = new ArrayList<>(element.clientIds.size());
        Set<String> instanceIdSet = new HashSet<>();
        Set<String> tenants = new HashSet<>();
        IPubInfoFactory pubInfoFactory =  ServiceHolder.getPubInfoFactory();
        RequestProcessContext clientProcessContext = RequestProcessContext.newClientProcessContext();
        clientProcessContext.setContextAttr("processContextClientConKey", client);
        List<PubInfo> pubInfoList = new ArrayList<>(element.clientIds.size());
        //Collect publish info and register missing services
        for (int i = 0; i < element.clientIds.size(); i++) {
            String dataId = element.dataIds.get(i);
            String groupId = element.groupIds.get(i);
            String clientId = element.clientIds.get(i);
            String datumId = element.datumIds.get(i);
            String tenant = element.tenants.get(i);
            RevisedData revData = element.datas.get(i);
            Revision revision = revData.getRevision();
            // The revised data is a single Swizzle wrapped as a one-item list.
            List<Swizzle> data = Arrays.asList((Swizzle) revData.getData());

            GroupId group = GroupId.getSingleton(dataId, groupId, tenant);
            // A group that is persistent locally conflicts with a non-persistent sync, so it is
            // logged and left out entirely.
            if (group.isPersist()) {
                log.error("[persistency-conflict] {} is persist while other servers are non-persist.", dataId);
                continue;
            }
            requestGroups.add(group);
            tenants.add(tenant);

            // Registers the service only when the Nacos namespace and service name derived from
            // tenant and group are missing.
            if (!ServiceHolder.getServiceManager().containService(NacosServiceDataSourceExchange.
                    getNacosNamespace(tenant),NacosServiceDataSourceExchange.getNacosServiceName(group))) {
                //GroupId RegistryService
                ServiceHolder.getDataService().registryService(group, clientProcessContext);
            }

            PubInfo pubInfo = pubInfoFactory.newPubInfo(group, clientId, datumId, data,revision);
            pubInfoList.add(pubInfo);
        }
        // Tenants are added to the client before any instance is registered in the loop below.
        client.addNamespaceIds(tenants);

        // This second pass runs only after every missing service from the first pass has been
        // registered.
        for (PubInfo pubInfo : pubInfoList) {
            GroupId groupId = pubInfo.getGroup();
            String clientId = pubInfo.getClientId();
            String datumId = pubInfo.getDatumId();
            String dataId = groupId.getDataId();
            //instance register or update
            ServiceHolder.getDataService().registryOrUpdateInstance(pubInfo, clientProcessContext);

            instanceIdSet.add(getInstanceId(originalHostId, clientId));
            // Overwritten for each entry, so the client keeps the datumId of the last entry.
            client.setDatumId(datumId);
            // Maps the dataId and clientId key to its group for later lookups on the client.
            client.putGroupIdMapping(RichClientConnection.builderGroupIdMappingKey(dataId, clientId), groupId);

        }
        // Example: the client publishes groups A and B locally and the request lists only A, so B
        // is deregistered. Groups are collected first and deregistered after the iteration ends.
        List<GroupId> removeGroup = new ArrayList<>();
        Iterator<GroupId> iter = client.getPublishGroupIds().iterator();
        while (iter.hasNext()) {
            GroupId localGroup = iter.next();
            if (!requestGroups.contains(localGroup)) {
                removeGroup.add(localGroup);
            }
        }
        for (GroupId groupId : removeGroup) {
            log.info("deregister service " + groupId.toString());
            ServiceHolder.getDataService().deregistryInstance(groupId, clientProcessContext);
        }
    }

    /**
     * Joins host and client with an underscore, e.g. host "h1" and client "c7" give "h1_c7".
     */
    private String getInstanceId(String originalHostId, String clientId) {
        String separator = "_";
        return originalHostId + separator + clientId;
    }

}
