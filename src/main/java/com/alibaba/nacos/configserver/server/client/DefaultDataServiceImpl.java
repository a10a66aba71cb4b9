/*
 * Routes client data requests to one of two data sources. Registration, deregistration and read
 * calls use the config data source for groups where GroupId.isPersist() is true and the service
 * data source exchange for all other groups. The server-list data id is answered directly from
 * cluster membership. Subscriptions are first remapped through the grouping rule manager, which
 * may replace the requested group with another that has the same data id and tenant. Once the
 * Spring context has started, the persisted data-id whitelist is reloaded.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.DataService;
import com.alibaba.nacos.configserver.server.misc.DataSource;
import com.alibaba.nacos.configserver.server.misc.RequestProcessContext;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.naming.core.Instance;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PersistDataIdWhitelist;
import com.taobao.config.server.common.info.PubInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

@Service
public class DefaultDataServiceImpl implements DataService, SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(DefaultDataServiceImpl.class);

    private DataSource nacosConfigDataSource;

    private DataSource nacosServiceDataSourceExchange;

    public DefaultDataServiceImpl(DataSource nacosConfigDataSource,
                                  DataSource nacosServiceDataSourceExchange) {
        this.nacosConfigDataSource = nacosConfigDataSource;
        this.nacosServiceDataSourceExchange = nacosServiceDataSourceExchange;
    }

    @Override
    public void afterSingletonsInstantiated() {
        PersistDataIdWhitelist.reload();
    }

    @Override
    public void addSubscriber(ClientConnection client, GroupId group, String clientId, String datumId) {
        group = matchingGroup(client, "subscriber", group);
        // Subscribers go to the service data source exchange whatever the group's persist flag,
        // after any group remapping.
        nacosServiceDataSourceExchange.addSubscriber(client, group, clientId, datumId);
    }

    @Override
    public List<Swizzle> getData(GroupId group) throws Exception {
        Map<String, Swizzle> datum2data = getDatumData(group);
        // The map keys are dropped, and the list follows the map's iteration order, which a
        // HashMap does not fix.
        return new ArrayList<Swizzle>(datum2data.values());
    }

    @Override
    public Map<String, Swizzle> getDatumData(GroupId group) throws Exception {
        if (group.getDataId().equals("com.taobao.config.serverlist")) {
            // The member list is fetched twice; the first size is only a capacity hint, and the
            // map holds whatever the second call returns.
            Map<String, Swizzle> data = new HashMap<String, Swizzle>(
                    ServiceHolder.getClusterService().getClusterMemberIPs().size()
            );
            for (String serverIp : ServiceHolder.getClusterService().getClusterMemberIPs()) {
                data.put(serverIp, new Swizzle(serverIp));
            }
            return data;
        }
        if (group.isPersist()) {
            return nacosConfigDataSource.getDatumData(group);
        } else {
            return nacosServiceDataSourceExchange.getDatumData(group);
        }
    }

    @Override
    public List<Swizzle> getPushData(GroupId group) throws Exception {
        // For the server list, push data equals getData: one Swizzle per cluster member, in no
        // fixed order.
        if (group.dataId.equals("com.taobao.config.serverlist")) {
            return getData(group);
        }

        if (group.isPersist()) {
            return nacosConfigDataSource.getPushData(group);
        } else if (ConfigSetting.openSplitSkyWalkerPushData) {
            return nacosServiceDataSourceExchange.getSplitPushData(group);
        } else {
            return nacosServiceDataSourceExchange.getPushData(group);
        }

    }

    @Override
    public List<GroupId> allDataGroups(DATA_TYPE dataType) throws Exception {
        if (DATA_TYPE.NON_PERSIST == dataType) {
            return nacosServiceDataSourceExchange.allDataGroups();
        } else if (DATA_TYPE.PERSIST == dataType) {
            return nacosConfigDataSource.allDataGroups();
        } else {
            List<GroupId> dataGroups = new LinkedList<GroupId>();
            dataGroups.addAll(nacosServiceDataSourceExchange.allDataGroups());
            dataGroups.addAll(nacosConfigDataSource.allDataGroups());
            return dataGroups;
        }
    }

    @Override
    public com.alibaba.nacos.naming.core.Service registryService(GroupId group,
                                                                 RequestProcessContext clientProcessContext) {
        if (group.isPersist()) {
            return nacosConfigDataSource.registryService(group, clientProcessContext);
        } else {
            return nacosServiceDataSourceExchange.registryService(group, clientProcessContext);
        }
    }

    @Override
    public Instance deregistryInstance(GroupId groupId, RequestProcessContext clientProcessContext) {
        if (groupId.isPersist()) {
            return nacosConfigDataSource.deregistryInstance(groupId, clientProcessContext);
        }
        return nacosServiceDataSourceExchange.deregistryInstance(groupId, clientProcessContext);
    }

    @Override
    public void registryOrUpdateInstance(PubInfo pubInfo, RequestProcessContext clientProcessContext) {
        if (pubInfo.getGroup().isPersist()) {
            nacosConfigDataSource.registryOrUpdateInstance(pubInfo, clientProcessContext);
        } else {
            nacosServiceDataSourceExchange.registryOrUpdateInstance(pubInfo, clientProcessContext);
        }
    }

    /**
     * Asks the grouping rule manager for a group name matching the rule type, the client's
     * original host id and the data id. A blank answer (null, empty or whitespace) keeps the
     * requested group. Otherwise the method logs the change and returns the GroupId for the same
     * data id and tenant under the matched group.
     */
    private GroupId matchingGroup(ClientConnection client, String type, GroupId requestGroup) {
        String matchGroup = ServiceHolder.getGroupingRuleManager()
                .matchGroupRule(type, client.getOriginalHostId(), requestGroup.dataId);
        if (StringUtils.isBlank(matchGroup)) {
            return requestGroup;
        }

        log.info("[group-rule] {}, {}, {}, newGroup={}", client, type, requestGroup, matchGroup);

        return GroupId.getSingleton(requestGroup.dataId, matchGroup, requestGroup.tenant);
    }
}
