/*
 * Serves SDK HTTP actions by handing each one to an injected collaborator.
 * ConfigServerClientManager takes the group, publisher, subscriber and connection queries,
 * DataService supplies the full group list, the two rule managers handle grouping and weighting
 * rules, and ConfigServerConnectionFactory is started to open the normal port. A request reaches a
 * method through its @Action value, which differs from the Java name in places, such as
 * countAllGroups for getAllGroupCounter and deleteData for removepersistentGroup. The push flag
 * and the tunable settings are reached through static ConfigSetting members, and the bean keeps no
 * state of its own beyond the injected fields.
 */
package com.alibaba.nacos.configserver.server.http;

import com.alibaba.nacos.configserver.server.cache.PatternCache;
import com.alibaba.nacos.configserver.server.client.ConfigServerClientManager;
import com.alibaba.nacos.configserver.server.client.ConfigServerConnectionFactory;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.DataService;
import com.alibaba.nacos.configserver.server.rule.GroupingRule;
import com.alibaba.nacos.configserver.server.rule.GroupingRuleManagerImpl;
import com.alibaba.nacos.configserver.server.rule.WeightingRule;
import com.alibaba.nacos.configserver.server.rule.WeightingRuleManager;
import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.alibaba.nacos.configserver.server.utils.ConfigHttpUtil;
import com.taobao.config.server.common.dataobject.PubMetaData;
import com.taobao.config.server.common.dataobject.PureGroupInfo;
import com.taobao.config.server.common.dataobject.PurePublisherInfo;
import com.taobao.config.server.common.dataobject.PureSubscriberInfo;
import com.taobao.config.server.common.dataobject.Result;
import com.taobao.config.server.common.dataobject.ServerStatus;
import com.taobao.config.server.common.dataobject.SubMetaData;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.remoting.Connection;
import com.taobao.remoting.RemotingException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ActionClass
public class SdkHttpProcessorImpl implements SdkHttpProcessor {
    private static final Logger log = LoggerFactory.getLogger(SdkHttpProcessorImpl.class);

    @Autowired
    private ConfigServerClientManager clientManager;

    @Autowired
    private DataService dataService;

    @Autowired
    private GroupingRuleManagerImpl groupingRuleManager;

    @Autowired
    private WeightingRuleManager weightingRuleManager;

    /**
     * This is the connection factory that openNormalPort starts, and that start call is its only
     * use in this class.
     */
    @Autowired
    private ConfigServerConnectionFactory server;

    public SdkHttpProcessorImpl() {

    }

    @Override
    @Action("viewServerStatus")
    public ServerStatus viewServerStatus() throws Exception {
        return clientManager.getServerStatus();
    }

    /**
     * Exposed as countAllGroups, it takes the count straight from the client manager, while
     * findAllGroups reads its list from DataService.
     */
    @Override
    @Action("countAllGroups")
    public int getAllGroupCounter() {
        return clientManager.allGroupSize();
    }

    /**
     * Lists groups of DATA_TYPE.BOTH from DataService and copies each data ID and group ID into a
     * PureGroupInfo whose third field is left null. Any exception is logged and turned into
     * Collections.EMPTY_LIST, an immutable empty list, so a failure looks the same to the caller
     * as having no groups.
     */
    @Override
    @Action("findAllGroups")
    public List<PureGroupInfo> findAllGroups() {
        try {
            List<GroupId> groupIds = dataService.allDataGroups(DataService.DATA_TYPE.BOTH);
            List<PureGroupInfo> result = new ArrayList<PureGroupInfo>(groupIds.size());
            for (GroupId groupId : groupIds) {
                result.add(new PureGroupInfo(groupId.dataId, groupId.groupId, null));
            }
            return result;
        } catch (Exception e) {
            log.error(e.toString(), e);
            return Collections.EMPTY_LIST;
        }
    }

    @Override
    @Action("getGroup")
    public PureGroupInfo getGroup(String dataId, String groupId) throws Exception {
        return clientManager.exactPureGroupInfo(dataId, groupId);
    }

    /**
     * Exposed as deleteData, it returns true whenever removeData returns normally, so a failure
     * reaches the caller only as an exception.
     */
    @Override
    @Action("deleteData")
    public boolean removepersistentGroup(String dataId, String groupId) throws Exception {
        clientManager.removeData(dataId, groupId);
        return Boolean.TRUE;
    }

    @Override
    @Action("countGroups")
    public int countGroups(String dataIdPattern, String groupIdPattern) throws Exception {
        // The range from "0" to Integer.MAX_VALUE spans every index, so the count is the full size
        // of the filtered group list.
        return clientManager.filterGroups(dataIdPattern, groupIdPattern, "0", "" + Integer.MAX_VALUE).size();
    }

    @Override
    @Action("retrieveGroups")
    public List<PureGroupInfo> retrieveGroups(String dataIdPattern, String groupIdPattern, String start, String end)
            throws Exception {
        return clientManager.filterGroups(dataIdPattern, groupIdPattern, start, end);
    }

    /**
     * Exposed as countAllPublishers, it passes "*" in each of the data ID, group, tenant and IP
     * positions that countPublisherInfos fills from the request.
     */
    @Override
    @Action("countAllPublishers")
    public int getAllPublisherCounter() throws Exception {
        return clientManager.countOfPublishers("*", "*", "*", "*");
    }

    /**
     * Asks for publishers with the same "*" patterns over the index range "0" to
     * Integer.MAX_VALUE, the range countGroups also uses to get the full list;
     * getAllSubscriberInfos does the same for subscribers.
     */
    @Override
    @Action("getAllPublisherInfos")
    public List<PurePublisherInfo> getAllPublisherInfos() throws Exception {
        return clientManager.filterPublishers("*", "*", "*", "*", "0", "" + Integer.MAX_VALUE);
    }

    @Override
    @Action("getPublisherInfo")
    public PurePublisherInfo getPublisherInfo(String dataId, String clientId, String hostId) throws Exception {
        return clientManager.exactPublisher(dataId, clientId, hostId);
    }

    @Override
    @Action("countPublisherInfos")
    public int countPublisherInfos(String dataIdPattern, String groupIdPattern, String tenantPattern,
                                   String ipPattern) throws Exception {
        return clientManager.countOfPublishers(dataIdPattern, groupIdPattern, tenantPattern, ipPattern);
    }

    @Override
    @Action("retrievePublisherInfos")
    public List<PurePublisherInfo> retrievePublisherInfos(String dataIdPattern, String groupIdPattern,
                                                          String tenantPattern, String ipPattern, String start, String end) throws Exception {
        return clientManager.filterPublishers(dataIdPattern, groupIdPattern, tenantPattern, ipPattern, start, end);
    }

    /**
     * This overload shares its action name with the six-argument one; it has no tenant pattern and
     * calls the five-argument filterPublishers.
     */
    @Override
    @Action("retrievePublisherInfos")
    public List<PurePublisherInfo> retrievePublisherInfos(String dataIdPattern, String groupIdPattern,
                                                          String ipPattern, String start, String end) throws Exception {
        return clientManager.filterPublishers(dataIdPattern, groupIdPattern, ipPattern, start, end);
    }

    @Override
    @Action("countAllSubscribers")
    public int countAllSubscribers() throws Exception {
        return clientManager.countOfSubscribers("*", "*", "*", "*");
    }

    /**
     * Normalizes the raw argument array to one string parameter and uses only params[0] as the
     * datum ID; querySubDataByDatumId follows the same steps for subscriber data.
     */
    @Override
    @Action("queryPubDataByDatumId")
    public List<PubMetaData> queryPubDataByDatumId(Object[] objects) throws Exception {
        String[] params = ConfigHttpUtil.normalizeParams(objects, 1);
        return clientManager.queryPubDataByDatumId(params[0]);
    }

    @Override
    @Action("querySubDataByDatumId")
    public List<SubMetaData> querySubDataByDatumId(Object[] objects) throws Exception {
        String[] params = ConfigHttpUtil.normalizeParams(objects, 1);
        return clientManager.querySubDataByDatumId(params[0]);
    }

    @Override
    @Action("getAllSubscriberInfos")
    public List<PureSubscriberInfo> getAllSubscriberInfos() throws Exception {
        return clientManager.filterSubscribers("*", "*", "*", "*", "0", "" + Integer.MAX_VALUE);
    }

    @Override
    @Action("getSubscriberInfo")
    public PureSubscriberInfo getSubscriberInfo(String dataId, String clientId, String hostId) throws Exception {
        return clientManager.exactSubscriber(dataId, clientId, hostId);
    }

    @Override
    @Action("countSubscriberInfos")
    public int countSubscriberInfos(String dataIdPattern, String groupIdPattern, String tenantPattern,
                                    String ipPattern) throws Exception {
        return clientManager.countOfSubscribers(dataIdPattern, groupIdPattern, tenantPattern, ipPattern);
    }

    @Override
    @Action("retrieveSubscriberInfos")
    public List<PureSubscriberInfo> retrieveSubscriberInfos(String dataIdPattern, String groupIdPattern,
                                                            String tenantPattern, String ipPattern, String start, String end) throws Exception {
        return clientManager.filterSubscribers(dataIdPattern, groupIdPattern, tenantPattern, ipPattern, start,
                end);
    }

    /**
     * Calls ConfigSetting.disablePushFlag before starting the server, so push is off afterwards
     * whether or not the start succeeds, and resumePush is the action that turns it back on. A
     * RemotingException from start is logged and reported as false, and unchecked exceptions
     * propagate.
     */
    @Override
    @Action("openNormalPort")
    public boolean openNormalPort() {
        boolean result = true;
        try {
            ConfigSetting.disablePushFlag();
            server.start();
        } catch (RemotingException e) {
            result = Boolean.FALSE;
            log.error("Normal server port start error.", e);
        }
        return result;
    }

    @Override
    @Action("closeNormalPort")
    public boolean closeNormalPort() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Action("closeConnections")
    public List<String> closeConnections(String ipPattern) throws Exception {
        // The pattern is fetched once and applied to each connection's remote address with
        // matches(), which needs the whole address string to match, not just part of it; the
        // candidate connections were already picked by filterNativeConnectionAnother with the same
        // ipPattern.
        Pattern pattern = PatternCache.getPattern(ipPattern);
        Collection<Connection> connections = this.clientManager.filterNativeConnectionAnother(ipPattern);
        ArrayList<String> hostIds = new ArrayList<String>();
        // A connection is closed only if neither its remote port nor its local port equals
        // ConfigSetting.clusterServerPort, it is still connected and its address matches. A
        // connection on the cluster port stays open even when its address matches, and the host ID
        // of each closed connection goes into the returned list.
        for (Connection connection : connections) {
            if (connection.getRemotePort() != ConfigSetting.clusterServerPort
                    && connection.getLocalPort() != ConfigSetting.clusterServerPort && connection.isConnected()
                    && pattern.matcher(connection.getRemoteAddress()).matches()) {
                connection.close("SDK 主动关闭");
                hostIds.add(ConfigCommonUtil.generateHostId(connection));
            }
        }
        return hostIds;
    }

    /**
     * Lists connections through filterNativeConnections, a different client-manager method from
     * the filterNativeConnectionAnother call that closeConnections starts from.
     */
    @Override
    @Action("retrieveConnections")
    public List<String> retrieveConnections(String ipPattern) throws Exception {
        return clientManager.filterNativeConnections(ipPattern);
    }

    /**
     * stopPush and resumePush only flip the push flag through static ConfigSetting methods, and
     * they always return true.
     */
    @Override
    @Action("stopPush")
    public boolean stopPush() {
        ConfigSetting.disablePushFlag();
        return Boolean.TRUE;
    }

    @Override
    @Action("resumePush")
    public boolean resumePush() {
        ConfigSetting.enablePushFlag();
        return Boolean.TRUE;
    }

    /**
     * Arrays.asList wraps the array from matchGroupingRule as a fixed-size list backed by that
     * array, so callers cannot add or remove entries.
     */
    @Override
    @Action("matchRules")
    public List<GroupingRule> matchRules(GroupingRule fact) {
        return Arrays.asList(this.groupingRuleManager.matchGroupingRule(fact));
    }

    @Override
    @Action("getAllRules")
    public List<GroupingRule> getAllRules() {
        return this.groupingRuleManager.getAllRules();
    }

    /**
     * It returns true once reload returns, so a failed reload can surface only as an exception.
     */
    @Override
    @Action("reloadRules")
    public boolean reloadRules() {
        this.groupingRuleManager.reload();
        return Boolean.TRUE;
    }

    /**
     * Looks the field up by key in CONFIG_SETTING_FIELDS and returns false for an unknown key. The
     * value is parsed to the field's type for boolean, short, int, long and String. A field of any
     * other type is left unchanged, yet the change is still logged and true is returned.
     */
    @Override
    @Action("modifyConfigSetting")
    public boolean modifyConfigSetting(String key, String value) {
        // Field.set is given this fresh instance; for a static field it ignores the instance, so
        // the value lands in the class-wide setting.
        ConfigSetting config = new ConfigSetting();
        boolean result = true;
        Field f = ConfigSetting.CONFIG_SETTING_FIELDS.get(key);
        if (null == f) {
            return Boolean.FALSE;
        } else {
            try {
                // Boolean.parseBoolean never fails, and only "true" in any letter case gives true,
                // so "yes" sets false. The numeric parsers throw NumberFormatException on bad or
                // out-of-range text, for example "40000" for a short, and that exception is not
                // caught here.
                if (boolean.class == f.getType()) {
                    f.set(config, Boolean.parseBoolean(value));
                } else if (short.class == f.getType()) {
                    f.set(config, Short.parseShort(value));
                } else if (int.class == f.getType()) {
                    f.set(config, Integer.parseInt(value));
                } else if (long.class == f.getType()) {
                    f.set(config, Long.parseLong(value));
                } else if (String.class == f.getType()) {
                    f.set(config, value);
                }
                log.warn("########## set {} = {}", key, value);
            } catch (IllegalAccessException e) {
                result = Boolean.FALSE;
            }
        }
        return result;
    }

	@Override
	public Result reloadWeightingRule() throws Exception {
		
		return this.weightingRuleManager.reload();
	}

	@Override
	public Result addWeightingRule(WeightingRule rule) throws Exception {
		return this.weightingRuleManager.addRule(rule);
	}
	
	@Override
	public Result updateWeightingRule(WeightingRule rule) {
		return this.weightingRuleManager.update(rule);
	}

	@Override
	public List<WeightingRule> listAllWeightingRule() {
		return this.weightingRuleManager.getAllRules();
	}

	@Override
	public WeightingRule findWeightingRuleById(String id) {
		return this.weightingRuleManager.findById(id);
	}

	/**
	 * Passes the fixed string "sdk" as the second argument of removeRule, next to the rule ID.
	 */
	@Override
	public Result deleteWeightingRuleById(String id) {
		return this.weightingRuleManager.removeRule(id, "sdk");
	}

}
