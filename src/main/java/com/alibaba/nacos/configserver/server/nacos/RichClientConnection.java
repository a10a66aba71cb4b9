/*
 * Represents a client connection whose published data is read live from the Nacos naming registry
 * instead of being kept on the connection. Publish-side queries such as pubCount, getPubData,
 * groupData and getSyncElement rescan the registry through filterClientConnectionRegistryInstance.
 * That method walks every service in the connection's namespaces and keeps the instances whose
 * originalHostId metadata equals this connection's. The namespace ids added through addNamespaceId
 * or addNamespaceIds therefore decide what the connection can see. Subscriber bookkeeping stays in
 * the parent class, and groupIdMapping holds dataId@clientId keys for group lookups.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.configserver.server.misc.InstanceSupplier;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.utils.ReadonlyIterator;
import com.alibaba.nacos.naming.consistency.Datum;
import com.alibaba.nacos.naming.consistency.KeyBuilder;
import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.Instances;
import com.alibaba.nacos.naming.core.Service;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.SyncClientElement;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.RevisedData;
import com.taobao.config.server.common.info.SubInfo;
import com.taobao.config.server.common.info.UnitService;
import com.taobao.remoting.Connection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RichClientConnection extends ClientConnection {
    
    private static final Logger logger = LoggerFactory.getLogger(RichClientConnection.class);
    
    /**
     * Joins dataId and clientId into groupIdMapping keys, so "svc" and "c1" become "svc@c1".
     */
    public static final String DATAID_CLIENTID_SEPERATOR = "@";
    
    //pub、sub的nacos命名空间id都在这儿
    private Set<String> namespaceIds = new ConcurrentSkipListSet<>();
    
    //client数据来源的datumId
    private String datumId;
    
    //groupIdMapping 包含的是pub的信息
    private final HashMap<String, GroupId> groupIdMapping = new HashMap<>();
    
    public RichClientConnection(String csHostId, String csIp, String csRole) {
        super(csHostId, csIp, csRole);
    }
    
    public RichClientConnection(Connection connection) {
        super(connection);
    }
    
    @Override
    public GroupId getGroupIdByClientId(String dataId, String clientId) {
        // Reads the group stored by putGroupIdMapping under the same joined key; null when that
        // dataId and clientId pair was never put.
        return groupIdMapping.get(builderGroupIdMappingKey(dataId, clientId));
    }
    
    public Collection<GroupId> getPublishGroupIds() {
        // Returns the map's live values view, not a copy, so it reflects later putGroupIdMapping
        // calls.
        return groupIdMapping.values();
    }
    
    /**
     * The groups this connection publishes, as a copy, since the mapping changes on the client's
     * worker only.
     */
    @Override
    public Iterator<GroupId> publisherGroupsIteratorR() {
        return ReadonlyIterator.wrap(new ArrayList<>(groupIdMapping.values()).iterator());
    }
    
    @Override
    public SyncClientElement getSyncElement(String targetIp) {
        // When the target address is outside the unit, provider-prefixed instances whose metadata
        // ends in "sync=n" are left out of the sync.
        boolean filterSubData = !UnitService.isInUnit(targetIp);
        
        // Builds six parallel lists from the instances this connection owns, where index i in
        // every list describes the same instance.
        List<Instance> instanceList = filterClientConnectionRegistryInstance();
        
        int size = instanceList.size();
        List<String> clientIds = new ArrayList<String>(size);
        List<String> dataIds = new ArrayList<String>(size);
        List<String> groupIds = new ArrayList<String>(size);
        List<String> tenants = new ArrayList<String>(size);
        List<String> datumIds = new ArrayList<String>(size);
        List<RevisedData> datas = new ArrayList<RevisedData>(size);
        
        for (Instance instance : instanceList) {
            String dataId = NacosServiceDataSourceExchange.getConfigServerServiceName(instance.getServiceName());
            String groupId = instance.getMetadata().get("groupId");
            String datumId = instance.getMetadata().get("datumId");
            String serviceMetadata = instance.getMetadata().get("serviceInstanceMetadata");
            String clientId = instance.getMetadata().get("clientId");
            // A missing or non-numeric revision value makes Long.valueOf throw
            // NumberFormatException, which ends the whole call instead of skipping that instance.
            long serviceVersion = Long.valueOf(instance.getMetadata().get("serviceInstanceRevision"));
            
            // Both conditions must hold: clientId "HSFProvider-x" with metadata ending "sync=y" is
            // still synced.
            if (filterSubData && clientId.startsWith("HSFProvider-") && serviceMetadata.endsWith("sync=n")) {
                logger.warn(String
                        .format("[skip-sync] clientConnection = %s, clientId = %s, " + "dataId = %s, groupId = %s, ",
                                this, clientId, dataId, groupId));
                continue;
            }
            
            // All six adds happen together after the skip check, so the lists keep the same
            // length.
            clientIds.add(clientId);
            // The tenant is converted from its Nacos namespace to the config-server namespace
            // form, the reverse of getNamespaceIdsAndDefaultWithNacos.
            tenants.add(NacosServiceDataSourceExchange.getConfigServerNamespace(instance.getTenant()));
            dataIds.add(dataId);
            groupIds.add(groupId);
            datumIds.add(datumId);
            datas.add(new RevisedData(serviceMetadata, new Revision(serviceVersion)));
        }
        
        //TODO 拆分sub、pub同步区别
        return new SyncClientElement(originalHostId, clientIds, dataIds, groupIds, datumIds, datas, iamSkyWalker,
                tenants, iamSkyWalker2);
    }
    
    public Set<String> getNamespaceIdsAndDefaultWithNacos() {
        // Copies the concurrent set first, then maps each stored namespace to its Nacos form. Two
        // stored ids that map to the same Nacos namespace collapse into one entry.
        Set<String> namespaceIdSnapshot = new HashSet<>(this.namespaceIds);
        Set<String> resultNamespaceIds = new HashSet<>();
        for (String namespace : namespaceIdSnapshot) {
            resultNamespaceIds.add(NacosServiceDataSourceExchange.getNacosNamespace(namespace));
        }
        return resultNamespaceIds;
    }
    
    public void addNamespaceId(String namespaceId) {
        this.namespaceIds.add(namespaceId);
    }
    
    public void addNamespaceIds(Set<String> namespaceIds) {
        this.namespaceIds.addAll(namespaceIds);
    }
    
    public String getDatumId() {
        return datumId;
    }
    
    public void setDatumId(String datumId) {
        this.datumId = datumId;
    }
    
    /**
     * Recomputes the registry instances that belong to this connection on every call. Each caller
     * gets a new list, and nothing is cached.
     */
    public List<Instance> filterClientConnectionRegistryInstance() {
        Map<String, Service> serviceMap = new HashMap<String, Service>(8);
        Set<String> namespaceIds = getNamespaceIdsAndDefaultWithNacos();
        for (String namespaceId : namespaceIds) {
            Map<String, Service> namespaceServiceMap = ServiceHolder.getServiceManager().getServiceMap(namespaceId);
            Set<String> serviceNames = namespaceServiceMap.keySet();
            for (String serviceName : serviceNames) {
                // Services are keyed by the instance-list key with the ephemeral flag true, the
                // same key used for the datum lookup below.
                serviceMap.put(KeyBuilder.buildInstanceListKey(namespaceId, serviceName, true), namespaceServiceMap.get(serviceName));
            }
        }
        
        if (serviceMap != null && !serviceMap.isEmpty()) {
            List<Instance> instances = new LinkedList<Instance>();
            serviceMap.values().forEach(service -> {
                try {
                    // Services with no datum or an empty instance list add nothing. A
                    // NacosException for one service is printed, and the remaining services are
                    // still read.
                    Datum datum = ServiceHolder.getDistroConsistencyService()
                            .get(KeyBuilder.buildInstanceListKey(service.getNamespaceId(), service.getName(), true));
                    if (datum == null) {
                        return;
                    }
                    Instances datumInstances = (Instances) datum.value;
                    List<Instance> instancesList = datumInstances.getInstanceList();
                    if (instancesList == null || instancesList.isEmpty()) {
                        return;
                    }
                    instancesList.forEach(instance -> {
                        // An instance belongs here only when its originalHostId metadata equals
                        // this connection's originalHostId. Instances without that key never
                        // match.
                        if (originalHostId.equals(instance.getMetadata().get("originalHostId")) ) {
                            instances.add(instance);
                        }
                    });
                } catch (NacosException e) {
                    e.printStackTrace();
                }
            });
            return instances;
        }
        // Returned when no namespace holds any service; Collections.emptyList is immutable.
        return Collections.emptyList();
    }
    
    @Override
    public int pubCount() {
        // Counts owned registry instances on each call, so the cost grows with every service in
        // the connection's namespaces.
        return filterClientConnectionRegistryInstance().size();
    }
    
    @Override
    public int subCount() {
        // The subscriber count still comes from the parent's own records, unlike pubCount, which
        // comes from the registry.
        return super.subCount();
    }
    
    @Override
    public Swizzle groupData(GroupId groupId) {
        String originalGroupData = getOriginalGroupData(groupId);
        // Null when no owned instance has this group, or when its metadata is null or empty;
        // otherwise the metadata string is wrapped.
        return StringUtils.isEmpty(originalGroupData) ? null : new Swizzle(originalGroupData);
    }
    
    @Override
    public Map<GroupId, RevisedData> getPubData() {
        // If two owned instances resolve to the same GroupId, the one visited later replaces the
        // earlier entry.
        Map<GroupId, RevisedData> groupIdRevisedDataMap = new HashMap<GroupId, RevisedData>(16);
        filterClientConnectionRegistryInstance().forEach(instance -> {
            String dataId = NacosServiceDataSourceExchange.getConfigServerServiceName(instance.getServiceName());
            String groupName = instance.getMetadata().get("groupId");
            String tenant = NacosServiceDataSourceExchange.getConfigServerNamespace(instance.getTenant());
            // The GroupId is built from the config-server service name, the groupId metadata and
            // the config-server tenant. getGroupIdMappingInstance uses the same triple, so the two
            // agree on identity.
            GroupId groupId = GroupId.getSingleton(dataId, groupName, tenant);
            String serviceMetadata = instance.getMetadata().get("serviceInstanceMetadata");
            long serviceVersion = Long.valueOf(instance.getMetadata().get("serviceInstanceRevision"));
            RevisedData revisedData = new RevisedData(serviceMetadata, new Revision(serviceVersion));
            groupIdRevisedDataMap.put(groupId, revisedData);
        });
        return groupIdRevisedDataMap;
    }
    
    @Override
    public boolean isHSFInfo(GroupId group) {
        // False when no owned instance maps to the group; otherwise true only when its clientId
        // starts with the provider prefix.
        Instance instance = getGroupIdMappingInstance(group);
        if (instance == null) {
            return false;
        }
        return instance.getMetadata().get("clientId").startsWith("HSFProvider-");
    }
    
    public Instance getGroupIdMappingInstance(GroupId groupId) {
        // The match is kept in an InstanceSupplier because a lambda cannot assign a local
        // variable.
        InstanceSupplier instanceSupplier = new InstanceSupplier();
        filterClientConnectionRegistryInstance().forEach(instance -> {
            String dataId = NacosServiceDataSourceExchange.getConfigServerServiceName(instance.getServiceName());
            String groupName = instance.getMetadata().get("groupId");
            String tenant = NacosServiceDataSourceExchange.getConfigServerNamespace(instance.getTenant());
            GroupId instanceGroupId = GroupId.getSingleton(dataId, groupName, tenant);
            if (instanceGroupId.equals(groupId) && instance.getMetadata().get("originalHostId")
                    .equals(originalHostId)) {
                instanceSupplier.set(instance);
                // This return ends only the callback for the current instance; forEach still
                // visits the remaining instances.
                return;
            }
        });
        return instanceSupplier.get();
    }
    
    @Override
    public String getOriginalGroupData(GroupId groupId) {
        Instance instance = getGroupIdMappingInstance(groupId);
        // Returns the raw metadata string, which groupData turns into a Swizzle unless it is null
        // or empty.
        return instance == null ? null : instance.getMetadata().get("serviceInstanceMetadata");
    }
    
    @Override
    public void addSubscriber(GroupId group, String clientId, String datumId) {
        super.addSubscriber(group, clientId, datumId);
    }
    
    @Override
    public String isSubscriber(GroupId group) {
        return super.isSubscriber(group);
    }
    
    @Override
    public Set<GroupId> getSubscribers() {
        return super.getSubscribers();
    }
    
    public void putGroupIdMapping(String key, GroupId groupId) {
        // The key must come from builderGroupIdMappingKey for getGroupIdByClientId to find the
        // entry; putting an existing key replaces its group.
        groupIdMapping.put(key, groupId);
    }
    
    public static String builderGroupIdMappingKey(String dataId, String clientId) {
        return dataId + DATAID_CLIENTID_SEPERATOR + clientId;
    }
    
    @Override
    public Map<GroupId, SubInfo> getUnmodifiableSubData() {
        return super.getUnmodifiableSubData();
    }
}
