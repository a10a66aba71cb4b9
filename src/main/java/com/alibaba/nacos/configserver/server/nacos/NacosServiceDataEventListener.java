/*
 * Keeps config-server publish bookkeeping and the Nacos registry consistent. Publish and unpublish
 * add or drop a connection in each group's contributor queue; the queues come from the parent
 * listener. When a client disconnects, its contributor entries are dropped and the ephemeral
 * instances it registered are removed from the registry. Registry service changes are passed back
 * as config-server GroupDataChangedEvents by translating the service name and namespace into their
 * config-server forms.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.configserver.server.client.ServicesDataEventListener;
import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.ServiceManager;
import com.alibaba.nacos.naming.push.ServiceChangedEvent;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

@Service
public class NacosServiceDataEventListener extends ServicesDataEventListener implements ApplicationListener<ServiceChangedEvent> {

    private static final Logger log = LoggerFactory.getLogger(NacosServiceDataEventListener.class);
    private ServiceManager serviceManager;


    public NacosServiceDataEventListener(ServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    /**
     * Cleanup first unlinks the client from every group's contributors, then removes the instances
     * it registered.
     */
    @Override
    public void processRemoveClient(ClientConnection client) {
        if (log.isDebugEnabled()) {
            log.debug(client.originalHostIp() + " is remove , client =" + client.toString());
        }
        // The cast requires every connection passed in to be a RichClientConnection; any other
        // type throws ClassCastException.
        RichClientConnection nacosClientConnection = (RichClientConnection)client;
        List<Instance> removeInstanceList = new ArrayList<>(nacosClientConnection.getPublishGroupIds().size());
        // 从客户端取出其所有的 发布信息，nacos客户端做清理
        for (GroupId groupId : nacosClientConnection.getPublishGroupIds()) {
            // A group with no mapped instance is still removed from contributors but adds nothing
            // to the removal list.
            Instance instance = nacosClientConnection.getGroupIdMappingInstance(groupId);
            if (instance != null) {
                removeInstanceList.add(instance);
            }
            groupContributors(groupId).remove(client);
        }

        // 责成nacos注册表清理对应的数据
        if (removeInstanceList.size() > 0) {
            // Each removal has its own try, so one failed removal does not stop the others.
            for (Instance instance : removeInstanceList) {
                try {
                    // instance是ephemeral临时性的
                    serviceManager.removeInstance(instance.getTenant(), instance.getServiceName(), true, instance);
                } catch (NacosException e) {
                    log.error("process remove client when remove instance cause an exception.", e);
                }
            }
        }
    }

    @Override
    public void processPublish(ClientConnection client, GroupId group) {
        Queue<ClientConnection> contributors = groupContributors(group);
        // 避免重复发布，如果已经发布直接忽略
        if (contributors.contains(client)) {
            return;
        }else {
            contributors.add(client);
        }
    }

    @Override
    public void processUnPublish(ClientConnection client, GroupId group) {
        Queue<ClientConnection> contributors = groupContributors(group);
        // Removing a client that is not in the queue has no effect.
        contributors.remove(client);
        if (log.isDebugEnabled()) {
            log.debug("group =" + group.toString() + " is unpublish by the cllient=" + client.toString());
        }
    }

    /**
     * Converts a registry service change into a config-server group change. The service name
     * becomes the dataId, the service group is used as-is, and the namespace becomes the tenant.
     */
    @Override
    public void onApplicationEvent(ServiceChangedEvent serviceChangedEvent) {
        String groupId = serviceChangedEvent.getServiceGroup();
        String serviceName = serviceChangedEvent.getServiceName();
        String dataId = NacosServiceDataSourceExchange.getConfigServerServiceName(serviceName);
        String namespaceId = serviceChangedEvent.getNamespaceId();
        String tenant = NacosServiceDataSourceExchange.getConfigServerNamespace(namespaceId);
        EventDispatcher.fireEvent(new Events.GroupDataChangedEvent(GroupId.getSingleton(dataId, groupId, tenant)));
    }
}
