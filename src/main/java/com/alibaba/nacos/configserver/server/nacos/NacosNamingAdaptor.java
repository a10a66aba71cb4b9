/*
 * Turns config-server publishes and unpublishes into Nacos registry changes. A group maps to a
 * Nacos service name and namespace. A client's connection is matched to its instances by the
 * originalHostId kept in each instance's metadata. registryOrUpdateInstance finds or creates the
 * service, replaces any earlier ephemeral instance from the same client, and registers a new one.
 * The two deregistryInstance overloads remove an instance either looked up by group or passed in
 * directly. Each successful registry change fires an event so that client-side publish bookkeeping
 * stays in step.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.configserver.server.constants.ConfigConstants;
import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.misc.InstanceSupplier;
import com.alibaba.nacos.configserver.server.misc.RequestProcessContext;
import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.ServiceManager;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PubInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NacosNamingAdaptor implements INacosNamingAdaptor{

    private static final Logger log = LoggerFactory.getLogger(NacosNamingAdaptor.class);

    @Autowired
    private ServiceManager serviceManager;

    /**
     * Finds or creates the registry service for a group and stores it in the request context under
     * the service key. Returns null only when creating the service fails.
     */
    @Override
    public com.alibaba.nacos.naming.core.Service registryService(GroupId group, RequestProcessContext clientProcessContext) {
        // This runs before the lookup, so the context holds the group even when the method returns
        // null.
        clientProcessContext.setGroupId(group);
        //nacos service dataid
        String serviceName = NacosServiceDataSourceExchange.getNacosServiceName(group);
        String namespaceId = NacosServiceDataSourceExchange.getNacosNamespace(group.getTenant());
        com.alibaba.nacos.naming.core.Service service = serviceManager.getService(namespaceId, serviceName);
        // An existing service is reused and only its modification time is refreshed; its metadata
        // and threshold are left as they are.
        if (service != null) {
            clientProcessContext.setContextAttr(NacosServiceDataSourceExchange.PROCESS_CONTEXT_SERVICE_KEY, service);
            service.setLastModifiedMillis(System.currentTimeMillis());
            return service;
        } else {

            service = new com.alibaba.nacos.naming.core.Service(serviceName);
            service.setNamespaceId(namespaceId);
            service.setGroupName(group.getGroupId());
            service.setProtectThreshold(NacosServiceDataSourceExchange.DEFAULT_PROTECT_THRESHOLD);
            service.setEnabled(true);
            HashMap<String, String> metadata = new HashMap<>(2);
            // This metadata entry marks the service as created through the config-server path
            // rather than by a native Nacos client.
            metadata.put(NacosServiceDataSourceExchange.SERVICE_REGISTTY_SOURCE, NacosServiceDataSourceExchange.CS_SERVICE_REGISTRY_SOURCE);
            service.setMetadata(metadata);
            service.setLastModifiedMillis(System.currentTimeMillis());
            // The checksum is recalculated after every field above is set, so it covers the final
            // state of the service.
            service.recalculateChecksum();

            service.validate();
            try {
                serviceManager.addOrReplaceService(service);
                clientProcessContext.setContextAttr(NacosServiceDataSourceExchange.PROCESS_CONTEXT_SERVICE_KEY, service);
            } catch (NacosException e) {
                log.error("add publisher with cs-client cause an exception", e);
                // On failure the service is neither stored in the context nor returned. The caller
                // receives null.
                service = null;
            }
            return service;
        }
    }


    /**
     * Registers the client's published data as an ephemeral instance. Any instance the same client
     * registered earlier for this service is replaced. The connection is read from the request
     * context, so the caller must have stored it under the client-connection key first.
     */
    @Override
    public void registryOrUpdateInstance(PubInfo pubInfo, RequestProcessContext clientProcessContext) {

        ClientConnection clientConnection = (ClientConnection)clientProcessContext.getContextAttr(NacosServiceDataSourceExchange.PROCESS_CONTEXT_CLIENT_CON_KEY);
        String namespaceId = NacosServiceDataSourceExchange.getNacosNamespace(pubInfo.getGroup().getTenant());
        String serviceName = NacosServiceDataSourceExchange.getNacosServiceName(pubInfo.getGroup());
        String clientId = pubInfo.getClientId();
        //原始的客户端地址
        String originalHostId = clientConnection.getOriginalHostId();
        //客户端发布的服务实例数据
        String serviceInstanceData = (String) pubInfo.getRevisedData().getExtractData();

        // Element 0 is taken as the IP. Element 1, when present, is taken as the port.
        String[] ipPort = NacosServiceDataSourceExchange.parseServiceIpPort(serviceInstanceData);

        com.alibaba.nacos.naming.core.Service service = serviceManager.getService(namespaceId, serviceName);

        InstanceSupplier existInstance = new InstanceSupplier();
        // 在nacos中创建service
        if (service == null) {
            // registry service会先查找service, 如果没有才会创建
            service = registryService(pubInfo.getGroup(), clientProcessContext);
        }else {
            // service不为null的情况下，找客户端原始IP端口曾经注册过的临时instance节点,已注册表示metadata中的originalHostId相同
            service.allIPs(true).forEach((Instance instanceEle) -> {
                if (!instanceEle.isEphemeral()) {
                    return;
                }
                if (originalHostId.equals(instanceEle.getMetadata().get(NacosServiceDataSourceExchange.CS_ORIGINAL_HOST_ID))) {
                    existInstance.set(instanceEle);
                    return;
                }
            });
        }

        String ip = ipPort[0];
        // When the parsed data has no port part, the default consumer port constant is used
        // instead.
        String port = ipPort.length > 1 ? ipPort[1] : String.valueOf(ConfigConstants.DEFAULT_CONSUMER_PORT);
        String weight = "1";
        String cluster = "DEFAULT";

        Instance existIns = existInstance.get();
        // 实例已经注册过，删除注册表instance，用新的instance覆盖
        if (existIns != null) {
            String preVersion = existIns.getMetadata().get(NacosServiceDataSourceExchange.CS_SERVICE_INSTANCE_REVISION);
            // An older revision is rejected and leaves the registry untouched. An equal or newer
            // one replaces the old instance. For example, with "5" stored, revision 4 is logged
            // and dropped, while revision 5 or 6 goes on to re-register.
            if (pubInfo.getRevisedData().getRevision().getRevision() < Long.valueOf(preVersion)) {
                String errorMsg = "client revision lower than server " + pubInfo.getRevisedData().getRevision().getRevision() + "<=" + preVersion + ", " + pubInfo.getGroup().getGroupId() + ", " + this;
                log.warn(errorMsg);
                return;
            } else {
                try {
                    // A failed removal is only logged, and registration still goes ahead below.
                    serviceManager.removeInstance(namespaceId, serviceName, true, service, existIns);
                } catch (NacosException e) {
                    log.error(String.format("remove instance for %s cause an exception.", serviceName), e);
                }
            }
        }

        //--------- 创建instance实例
        Instance instance = new Instance();
        instance.setIp(ip);
        // A non-numeric port makes parseInt throw NumberFormatException, and this method does not
        // catch it.
        instance.setPort(Integer.parseInt(port));
        instance.setWeight(Double.parseDouble(weight));
        instance.setClusterName(cluster);

        instance.setHealthy(true);
        instance.setEnabled(true);
        // 临时实例
        instance.setEphemeral(true);
        instance.setMarked(true);
        instance.setServiceName(serviceName);
        // This runs after the IP, port, cluster and service name are set, so the generated id is
        // built from those values.
        instance.setInstanceId(instance.generateInstanceId());
        instance.setLastBeat(System.currentTimeMillis());//上一次心跳
        instance.setTenant(namespaceId);

        // The metadata keeps the raw published data and its revision. The revision is what the
        // check above compares against on the next publish.
        HashMap<String, String> metadata = new HashMap<>(8);
        metadata.put(NacosServiceDataSourceExchange.CS_SERVICE_INSTANCE_METADATA, serviceInstanceData);
        metadata.put(NacosServiceDataSourceExchange.CS_SERVICE_INSTANCE_REVISION, Long.toString(pubInfo.getRevisedData().getRevision().getRevision()));

        metadata.put(NacosServiceDataSourceExchange.CS_CLIENT_ID, clientId);
        //带上originalHostId, 服务端以此识别客户端
        metadata.put(NacosServiceDataSourceExchange.CS_ORIGINAL_HOST_ID, originalHostId);
        metadata.put(NacosServiceDataSourceExchange.CS_DATUM_ID, pubInfo.getDatumId());
        metadata.put(NacosServiceDataSourceExchange.CS_GROUP_ID, pubInfo.getGroup().getGroupId());
        // Records whether the publishing connection is a native client.
        metadata.put(NacosServiceDataSourceExchange.CS_IS_NATIVE_PUBLISHER_INSTANCE, Boolean.toString(clientConnection.isNative()));
        instance.setMetadata(metadata);

        // An invalid instance is only logged. Nothing is registered and no event is fired.
        if (!instance.validate()) {
            log.warn("[400] instance format invalid:" + instance);
        } else {
            try {
                serviceManager.registerInstance(namespaceId, serviceName, instance);
                // 发布事件, 主要是对客户端维护的订阅和发布做数据维护
                EventDispatcher.fireEvent(new Events.NonPersistDataPublishedEvent(clientConnection, pubInfo.getGroup(), new Swizzle(serviceInstanceData)));
            } catch (NacosException e) {
                log.error(String.format("%s %s register instance cause an exception", namespaceId, service), e);
            }
        }

    }

    /**
     * Removes the instance this connection published for the group. If nothing matches, it returns
     * a fresh empty Instance, not the shared EMPTY constant, so a caller cannot detect that case
     * by comparing against EMPTY.
     */
    @Override
    public Instance deregistryInstance(GroupId groupId, RequestProcessContext clientProcessContext) {

        Instance emptyInstance = new Instance();
        ClientConnection clientConnection = (ClientConnection)clientProcessContext.getContextAttr(NacosServiceDataSourceExchange.PROCESS_CONTEXT_CLIENT_CON_KEY);
        String namespaceId = NacosServiceDataSourceExchange.getNacosNamespace(groupId.getTenant());
        //nacos service dataid
        String serviceName = NacosServiceDataSourceExchange.getNacosServiceName(groupId);
        String originalHostId = clientConnection.getOriginalHostId();

        // A service missing from the registry has no instance to remove.
        com.alibaba.nacos.naming.core.Service service = serviceManager.getService(namespaceId,serviceName);
        InstanceSupplier instanceSupplier = new InstanceSupplier();
        // A missing service and a service with no instances lead to the same empty result.
        List<Instance> instanceList = service == null ? null : service.allIPs(true);
        if (instanceList == null || instanceList.isEmpty()) {
            return emptyInstance;
        }
        // 查找到client对应的instance实例
        Iterator<Instance> instanceIterator = instanceList.iterator();
        while (instanceIterator.hasNext()) {
            Instance candidate = instanceIterator.next();
            // Matching here uses originalHostId alone, with no ephemeral check, and stops at the
            // first instance that matches.
            if (originalHostId.equals(candidate.getMetadata().get(NacosServiceDataSourceExchange.CS_ORIGINAL_HOST_ID))) {
                instanceSupplier.set(candidate);
                break;
            }
        }
        Instance instance = instanceSupplier.get();
        if (instance == null) {
            return emptyInstance;
        }
        // The removal event carries the group the instance was removed from. It is fired only if
        // the removal succeeds.
        try {
            //nacos: ephemeral
            serviceManager.removeInstance(namespaceId, serviceName, true, instance);
            // 发布事件，对客户端维护的中发布关系进行维护
            EventDispatcher.fireEvent(new Events.NonPersistPublisherRemovedEvent(clientConnection, groupId));
        } catch (NacosException e) {
            log.error(String.format("%s %s deregister instance cause an exception", namespaceId, service), e);
        }
        // The matched instance is returned even if its removal threw, because that exception is
        // only logged.
        return instance;
    }


    /**
     * Removes an instance the caller already holds, such as one mapped to a closing connection.
     * The group for the event is rebuilt from the instance's own fields and metadata.
     */
    @Override
    public void deregistryInstance(Instance instance, ClientConnection clientConnection) {
        try {
            String serviceName = instance.getServiceName();
            // Instances without a stored group id fall back to the default group.
            String groupName = instance.getMetadata().getOrDefault(NacosServiceDataSourceExchange.CS_GROUP_ID,NacosServiceDataSourceExchange.DEFAULT_GROUP);
            // The instance is removed under its registry namespace; the event carries the tenant and
            // dataId in config-server form ("public" becomes "DEFAULT_TENANT").
            String namespaceId = NacosServiceDataSourceExchange.getConfigServerNamespace(instance.getTenant());
            // Removal uses the raw tenant stored on the instance, which is the registry namespace.
            serviceManager.removeInstance(instance.getTenant(), serviceName, true, instance);
            // 发布事件，维护客户端中维护的发布关系
            EventDispatcher.fireEvent(new Events.NonPersistPublisherRemovedEvent(clientConnection,
                    GroupId.getSingleton(NacosServiceDataSourceExchange.getConfigServerServiceName(serviceName), groupName, namespaceId)));
        } catch (NacosException e) {
            log.error(String.format("%s %s deregister instance cause an exception", instance.getTenant(), instance.getServiceName()), e);
        }
    }
}
