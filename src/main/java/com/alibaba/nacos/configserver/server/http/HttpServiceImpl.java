/*
 * Serves the config server's named SDK and admin actions, each marked with an @Action value and
 * mostly taking a raw Object[] of arguments. Query actions turn the arguments into strings,
 * require an exact count through parameterCheck, and pass them to the client manager for groups,
 * publishers, subscribers and connections. Control actions hand off to the SDK HTTP processor, the
 * grouping rule manager, Remoting or ConfigSetting. Persistence switching works on the shared
 * GroupId registry and SingletonRepository. getPushSize joins live subscriptions with estimated
 * push package sizes.
 */
package com.alibaba.nacos.configserver.server.http;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorker;
import com.alibaba.nacos.configserver.server.client.ConfigServerClientManager;
import com.alibaba.nacos.configserver.server.cluster.ClusterService;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.DataService;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.monitor.CheckPubAndSubService;
import com.alibaba.nacos.configserver.server.monitor.CheckServerSyncStatusService;
import com.alibaba.nacos.configserver.server.push.PushExecuteTask;
import com.alibaba.nacos.configserver.server.rule.GroupingRule;
import com.alibaba.nacos.configserver.server.rule.GroupingRuleManagerImpl;
import com.alibaba.nacos.configserver.server.rule.WeightingRule;
import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.alibaba.nacos.configserver.server.utils.ConfigHttpUtil;
import com.alibaba.nacos.configserver.server.utils.SingletonRepository;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.common.protocol.UserDataElement;
import com.taobao.config.server.common.dataobject.PubMetaData;
import com.taobao.config.server.common.dataobject.PureGroupInfo;
import com.taobao.config.server.common.dataobject.PurePublisherInfo;
import com.taobao.config.server.common.dataobject.PureSubscriberInfo;
import com.taobao.config.server.common.dataobject.Result;
import com.taobao.config.server.common.dataobject.ServerStatus;
import com.taobao.config.server.common.dataobject.SubMetaData;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PersistDataIdWhitelist;
import com.taobao.config.server.common.info.UnitService;
import com.taobao.remoting.Remoting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * sdk接口实现类
 *
 */
@ActionClass
@Service
public class HttpServiceImpl implements HttpService {

    /**
     * Records which cached GroupId instances deleteGroupUntil drops and which one it keeps.
     */
    private static final Logger log = LoggerFactory.getLogger(HttpServiceImpl.class);

    /**
     * Supplies the sync flag that getServerSynStatus returns as text.
     */
    @Autowired
    private CheckServerSyncStatusService checkServerSyncStatusService;

    /**
     * Supplies the publisher/subscriber check result that isCheckPubAndSubSuccess returns as text.
     */
    @Autowired
    private CheckPubAndSubService checkPubAndSubService;

    /**
     * Target of the port, push, grouping-rule, weighting-rule, setting and connection-closing
     * actions, and of the server status view.
     */
    @Autowired
    private SdkHttpProcessor       httpProcessor;

    /**
     * Answers the group, publisher, subscriber, datum and connection queries. Exact lookups and
     * pattern filters both go through it.
     */
    @Autowired
    private ConfigServerClientManager clientManager;

    /**
     * Used directly by the two rule-removal actions. The other rule actions go through
     * httpProcessor.
     */
    @Autowired
    private GroupingRuleManagerImpl ruleManager;

    /**
     * Stored data source for getGroupData. getPushSize reads push data from ServiceHolder instead.
     */
    @Autowired
    private DataService defaultDataServiceImpl;

    /**
     * Source of the cluster member IPs used by both server-list actions.
     */
    @Autowired
    private ClusterService defaultConfigClusterServiceImpl;

    /**
     * Returns a group's data as newline-joined text. The first argument is the dataId and the
     * second the group, in the order getSingleton receives them.
     */
    @SuppressWarnings("unchecked")
    @Override
    @Action(value = "getGroupData")
    public String getGroupData(Object[] objects) throws Exception {
        // convertToString keeps the caller's argument count, so parameterCheck rejects anything
        // other than exactly two.
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 2, "getGroupData");

        // The tenant is always "DEFAULT_TENANT"; callers cannot choose another.
        GroupId group = GroupId.getSingleton(params[0], params[1], "DEFAULT_TENANT");
        // Each kept entry is added with a trailing newline, and only the last newline is removed
        // below.
        StringBuilder result = new StringBuilder();
        // This dataId is answered from the live server list, not from stored data.
        if ("com.taobao.config.serverlist".equals(group.getDataId())) {
            // Reuses the getServerlist action, so the unit server list wins here too when it is
            // non-empty.
            List<String> data = getServerlist();
            for (String s : data) {
                result.append(s).append("\n");
            }
        } else {
            // The raw cast lets non-String elements through. Only String elements survive the
            // filter below, and each gets one line.
            List<Object> data = (List<Object>) (List) defaultDataServiceImpl.getData(group);
            // The list goes through extractShelteredData before the String filter. The filter then
            // sees whatever that call leaves in the list.
            UserDataElement.extractShelteredData(data);
            for (Object s : data) {
                if (s instanceof String) {
                    result.append(s).append("\n");
                }
            }
        }

        // This drops the trailing newline, so ["a","b"] gives "a\nb". With no String elements the
        // result is "".
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Exact lookup of a single group by its two string arguments. No pattern matching is done.
     */
    @Override
    @Action(value = "queryData")
    public PureGroupInfo queryData(Object[] objects) throws Exception {
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 2, "queryData");

        // Passes the arguments through unchanged. What comes back for an unknown group is up to
        // the client manager.
        return clientManager.exactPureGroupInfo(params[0], params[1]);
    }

    /**
     * Takes no arguments and returns the processor's status object as is.
     */
    @Override
    @Action(value = "getServerStatus")
    public ServerStatus viewServerStatus() throws Exception {
        return httpProcessor.viewServerStatus();
    }

    /**
     * Counts all groups the client manager knows, with no filter.
     */
    @Override
    @Action(value = "getAllGroupsCounter")
    public Integer countAllGroups() {
        return clientManager.allGroupSize();
    }

    @Override
    @Action(value = "queryGroup")
    public PureGroupInfo getGroup(Object[] objects) throws Exception {
        // This uses the same two arguments as queryData, so error messages name queryData.
        return queryData(objects);
    }

    /**
     * Still bound to the queryGroups action, so callers of that action get an empty list.
     */
    @Override
    @Action(value = "queryGroups")
    @Deprecated
    public List<PureGroupInfo> getGroups(Object[] objects) {
        // This always returns an empty list, whatever the arguments.
        return Collections.emptyList();
    }

    /**
     * Counts groups that match two patterns instead of fetching them.
     */
    @Override
    @Action(value = "queryGroupCounter")
    public Integer countGroups(Object[] objects) throws Exception {
        // Pattern queries normalize to the expected count before the exact-length check. Exact
        // lookups use convertToString instead.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 2);
        parameterCheck(params, objects, 2, "queryGroupCounter");

        return clientManager.countGroups(params[0], params[1]);
    }

    @Override
    @Action(value = "queryGroupByPattern")
    public List<PureGroupInfo> retrieveGroups(Object[] objects) throws Exception {
        // Four arguments: two patterns, then two more values. Those two are sent as text, like the
        // numeric bounds in getAllPublisherInfos.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 4);
        parameterCheck(params, objects, 4, "queryGroupByPattern");

        // String.valueOf turns a null element into the text "null", not a null reference.
        return clientManager.filterGroups(params[0], params[1], String.valueOf(params[2]), String.valueOf(params[3]));
    }

    /**
     * Counts publishers with no filter, unlike countPublisherInfos.
     */
    @Override
    @Action(value = "getAllPublisherCounter")
    public int countAllPublishers() throws Exception {
        // "*" in all four positions matches every publisher.
        return clientManager.countOfPublishers("*", "*", "*", "*");
    }

    @Override
    @Action(value = "findAllPublisherInfo")
    public List<PurePublisherInfo> getAllPublisherInfos() throws Exception {
        // The last two arguments cover 0 to Integer.MAX_VALUE (2147483647), the widest range the
        // strings allow.
        return clientManager.filterPublishers("*", "*", "*", "*", "0", "" + Integer.MAX_VALUE);
    }

    /**
     * Exact lookup of one publisher by three strings, so the argument count must be exactly three.
     */
    @Override
    @Action(value = "queryPublisherInfo")
    public PurePublisherInfo getPublisherInfo(Object[] objects) throws Exception {
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 3, "queryPublisherInfo");

        return clientManager.exactPublisher(params[0], params[1], params[2]);
    }

    @Override
    @Action(value = "queryPublisherCounter")
    public Integer countPublisherInfos(Object[] objects) throws Exception {
        // Four patterns, the same shape as countAllPublishers but supplied by the caller.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 4);
        parameterCheck(params, objects, 4, "queryPublisherCounter");

        return clientManager.countOfPublishers(params[0], params[1], params[2], params[3]);
    }

    @Override
    @Action(value = "queryPublisherInfoByPatternN")
    public List<PurePublisherInfo> retrievePublisherInfosN(Object[] objects) throws Exception {
        // Six arguments: four patterns, then two bounds. This matches the six-argument call in
        // getAllPublisherInfos, where the bounds are "0" and Integer.MAX_VALUE.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 6);
        parameterCheck(params, objects, 6, "queryPublisherInfoByPatternN");

        return clientManager.filterPublishers(params[0], params[1], params[2], params[3], String.valueOf(params[4]),
            String.valueOf(params[5]));
    }

    @Override
    @Action(value = "queryPublisherInfoByPattern")
    public List<PurePublisherInfo> retrievePublisherInfos(Object[] objects) throws Exception {
        // Five arguments: three patterns and two bounds, sent to the five-argument
        // filterPublishers overload.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 5);
        parameterCheck(params, objects, 5, "queryPublisherInfoByPattern");

        return clientManager.filterPublishers(params[0], params[1], params[2], String.valueOf(params[3]),
            String.valueOf(params[4]));
    }

    /**
     * Subscriber counterpart of countAllPublishers, with all four positions set to "*".
     */
    @Override
    @Action(value = "getAllSubscriberCounter")
    public Integer countAllSubscribers() throws Exception {
        return clientManager.countOfSubscribers("*", "*", "*", "*");
    }

    @Override
    @Action(value = "findAllSubscriberInfo")
    public List<PureSubscriberInfo> getAllSubscriberInfos() throws Exception {
        // This uses the same all-matching wildcards and 0..Integer.MAX_VALUE range as
        // getAllPublisherInfos.
        return clientManager.filterSubscribers("*", "*", "*", "*", "0", "" + Integer.MAX_VALUE);
    }

    /**
     * Exact lookup of one subscriber by three strings, checked the same way as getPublisherInfo.
     */
    @Override
    @Action(value = "querySubscriberInfo")
    public PureSubscriberInfo getSubscriberInfo(Object[] objects) throws Exception {
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 3, "querySubscriberInfo");

        return clientManager.exactSubscriber(params[0], params[1], params[2]);
    }

    @Override
    @Action(value = "querySubscriberCounter")
    public Integer countSubscriberInfos(Object[] objects) throws Exception {
        // Caller-supplied form of countAllSubscribers: four patterns.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 4);
        parameterCheck(params, objects, 4, "querySubscriberCounter");

        return clientManager.countOfSubscribers(params[0], params[1], params[2], params[3]);
    }

    @Override
    @Action(value = "querySubscriberInfoByPatternN")
    public List<PureSubscriberInfo> retrieveSubscriberInfosN(Object[] objects) throws Exception {
        // Six arguments: four patterns, then two bounds. The last two are turned into text the
        // same way as in retrievePublisherInfosN.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 6);
        parameterCheck(params, objects, 6, "querySubscriberInfoByPatternN");

        return clientManager.filterSubscribers(params[0], params[1], params[2], params[3], String.valueOf(params[4]),
            String.valueOf(params[5]));
    }

    @Override
    @Action(value = "querySubscriberInfoByPattern")
    public List<PureSubscriberInfo> retrieveSubscriberInfos(Object[] objects) throws Exception {
        // Five arguments: three patterns and two bounds, for the five-argument filterSubscribers
        // overload.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 5);
        parameterCheck(params, objects, 5, "querySubscriberInfoByPattern");

        return clientManager.filterSubscribers(params[0], params[1], params[2], String.valueOf(params[3]),
            String.valueOf(params[4]));
    }

    @Override
    @Action(value = "queryPubDataByDatumId")
    public List<PubMetaData> queryPubDataByDatumId(Object[] objects) throws Exception {
        // A single datum id, normalized to one slot before the count check.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 1);
        parameterCheck(params, objects, 1, "queryPubDataByDatumId");

        return clientManager.queryPubDataByDatumId(params[0]);
    }

    @Override
    @Action(value = "querySubDataByDatumId")
    public List<SubMetaData> querySubDataByDatumId(Object[] objects) throws Exception {
        // Subscriber counterpart of queryPubDataByDatumId, also with exactly one argument.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 1);
        parameterCheck(params, objects, 1, "querySubDataByDatumId");

        return clientManager.querySubDataByDatumId(params[0]);
    }

    @Override
    @Action(value = "queryConnectionByPattern")
    public List<String> retrieveConnections(Object[] objects) throws Exception {
        // Returns native connections that match one pattern. Nothing is closed, unlike
        // closeConnections.
        String[] params = ConfigHttpUtil.normalizeParams(objects, 1);
        parameterCheck(params, objects, 1, "queryConnectionByPattern");

        return clientManager.filterNativeConnections(params[0]);
    }

    /**
     * getGroupData calls this for the server-list dataId, so both actions return the same list.
     */
    @Override
    @Action(value = "getServerlist")
    public List<String> getServerlist() throws Exception {
        // The unit server list takes priority whenever it is non-empty. Otherwise the cluster
        // member IPs are returned.
        return UnitService.getUnitServerList().size() > 0 ? UnitService.getUnitServerList()
                : defaultConfigClusterServiceImpl.getClusterMemberIPs();
    }

    /**
     * Unlike getServerlist, this ignores the unit server list and always returns cluster members.
     */
    @Override
    @Action(value = "getAllClusterServerlist")
    public List<String> getAllClusterServerlist() throws Exception {
        return defaultConfigClusterServiceImpl.getClusterMemberIPs();
    }

    /**
     * Returns the processor's result for opening the normal port. This class adds no state of its
     * own.
     */
    @Override
    @Action(value = "openServerPort")
    public boolean openServerPort() {
        return httpProcessor.openNormalPort();
    }

    /**
     * Counterpart of openServerPort, delegating to closeNormalPort.
     */
    @Override
    @Action(value = "closeServerPort")
    public boolean closeServerPort() {
        return httpProcessor.closeNormalPort();
    }

    @Override
    @Action(value = "closeConnectionByPattern")
    public List<String> closeConnections(Object[] objects) throws Exception {
        // Uses convertToString rather than normalizeParams, so exactly one pattern argument is
        // required before any connection is closed.
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 1, "closeConnectionByPattern");

        return httpProcessor.closeConnections(params[0]);
    }

    /**
     * stopPush and resumePush both delegate. Any pause state is kept by the processor.
     */
    @Override
    @Action(value = "stopPushData")
    public boolean stopPush() {
        return httpProcessor.stopPush();
    }

    @Override
    @Action(value = "resumePushData")
    public boolean resumePush() {
        return httpProcessor.resumePush();
    }

    @Override
    @Action(value = "matchRulers")
    public List<GroupingRule> matchRules(Object[] objects) {
        // There is no count check here. A missing argument throws ArrayIndexOutOfBoundsException
        // and a non-GroupingRule throws ClassCastException.
        return httpProcessor.matchRules((GroupingRule) objects[0]);
    }

    /**
     * Lists rules through the processor, while removal goes straight to ruleManager.
     */
    @Override
    @Action(value = "getAllRulers")
    public List<GroupingRule> getAllRules() {
        return httpProcessor.getAllRules();
    }

    /**
     * Returns the processor's reload result as is.
     */
    @Override
    @Action(value = "reloadRulers")
    public boolean reloadRules() {
        return httpProcessor.reloadRules();
    }

    @Override
    @Action(value = "reloadPersistDataId")
    public boolean reloadPersistDataId() {
        // This always answers true. Any exception from reload propagates instead.
        PersistDataIdWhitelist.reload();
        return true;
    }

    @Override
    @Action(value = "removeRuler")
    public boolean removeRule(Object[] objects) {
        // No count check: an empty array throws ArrayIndexOutOfBoundsException and a
        // non-GroupingRule throws ClassCastException.
        GroupingRule ruleToRemove = (GroupingRule) objects[0];
        // This returns true whether or not a matching rule existed.
        ruleManager.removeRule(ruleToRemove);
        return true;
    }

    @Override
    @Action(value = "removeRulerById")
    public boolean removeRuleById(Object[] objects) {
        // A null element passes the cast as a null id. What removeRule does with it is up to
        // ruleManager.
        String id = (String) objects[0];
        ruleManager.removeRule(id);
        return true;
    }

    @Override
    @Action(value = "editConfigSetting")
    public boolean modifyConfigSetting(Object[] objects) {
        // Two arguments, setting key then value, both passed as strings to the processor.
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 2, "editConfigSetting");

        return httpProcessor.modifyConfigSetting(params[0], params[1]);
    }

    @Override
    @Action(value = "getConfigSetting")
    public String getConfigSetting(Object[] objects) {
        // A non-String argument throws ClassCastException here, before the lookup.
        String key = (String) objects[0];
        // Keys are looked up exactly in CONFIG_SETTING_FIELDS. Partial names are not resolved.
        Field field = ConfigSetting.CONFIG_SETTING_FIELDS.get(key);
        try {
            // field.get(null) reads a static field. An unknown key returns an explanatory string
            // instead of throwing.
            return null != field ? field.get(null).toString() : "No such field in ConfigSetting:" + key;
        } catch (Exception e) {
            // Reflection failures are returned as text. So is a null field value, whose toString
            // throws NullPointerException.
            return e.toString();
        }
    }

    @Override
    @Action(value = "reloadWeightingRule")
    public Result reloadWeightingRule() throws Exception {
        // Returns the processor's Result as is.
        return httpProcessor.reloadWeightingRule();
    }

    @Override
    @Action(value = "addWeightingRule")
    public Result addWeightingRule(Object[] objects) throws Exception {
        // The argument must already be a WeightingRule object. There is no string conversion or
        // count check.
        WeightingRule rule = (WeightingRule) objects[0];
        return httpProcessor.addWeightingRule(rule);
    }

    @Override
    @Action(value = "updateWeightingRule")
    public Result updateWeightingRule(Object[] objects) {
        // Same cast-only handling as addWeightingRule.
        WeightingRule rule = (WeightingRule) objects[0];
        return httpProcessor.updateWeightingRule(rule);
    }

    @Override
    @Action(value = "listAllWeightingRule")
    public List<WeightingRule> listAllWeightingRule() {
        // No arguments and no filtering.
        return httpProcessor.listAllWeightingRule();
    }

    @Override
    @Action(value = "findWeightingRuleById")
    public WeightingRule findWeightingRuleById(Object[] objects) {
        // Exactly one argument, the rule id, is required.
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 1, "findWeightingRuleById");

        return httpProcessor.findWeightingRuleById(params[0]);
    }

    @Override
    @Action(value = "deleteWeightingRuleById")
    public Result deleteWeightingRuleById(Object[] objects) {
        // Exactly one argument is required. The processor's Result says whether the delete worked.
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 1, "deleteWeightingRuleById");

        return httpProcessor.deleteWeightingRuleById(params[0]);
    }

    @Override
    @Action(value = "dataIdToNonPersist")
    public Result dataIdToNonPersist(Object[] objects) {
        // Group ids are collected first, so no removal happens while allGroups() is being
        // iterated.
        String dataId = (String) objects[0];
        // Matching uses equals on dataId, so patterns are not expanded. A null dataId matches no
        // group and still returns success.
        List<String> groupIds = new ArrayList<String>();
        // Groups of every tenant are scanned, but the rebuild in deleteGroupUntil always uses
        // DEFAULT_TENANT.
        for (GroupId group : GroupId.allGroups()) {
            if (group.dataId.equals(dataId)) {
                groupIds.add(group.groupId);
            }
        }
        for (String groupId : groupIds) {
            // Every group of the dataId is converted, and the call always reports success.
            deleteGroupUntil(dataId, groupId, false);
        }
        return new Result(true);
    }

    @Override
    @Action(value = "dataIdToPersist")
    public Result dataIdToPersist(Object[] objects) {
        // Mirror of dataIdToNonPersist, asking deleteGroupUntil for persistent instances.
        String dataId = (String) objects[0];
        List<String> groupIds = new ArrayList<String>();
        for (GroupId group : GroupId.allGroups()) {
            if (group.dataId.equals(dataId)) {
                groupIds.add(group.groupId);
            }
        }
        // Runs after the scan, for the same reason as in dataIdToNonPersist.
        for (String groupId : groupIds) {
            deleteGroupUntil(dataId, groupId, true);
        }
        return new Result(true);
    }

    /**
     * 删除groupId对应的GroupId实例，直到获取到的GroupId实例的持久化类型为对应的类型
     *
     */
    private void deleteGroupUntil(String dataId, String groupId, boolean isPersist) {
        // getSingleton is asked again after each removal. The loop ends only once it yields an
        // instance whose persistence matches isPersist.
        while (true) {
            // DEFAULT_TENANT matches getGroupData, so later lookups there resolve to the instance
            // kept here.
            GroupId group = GroupId.getSingleton(dataId, groupId, "DEFAULT_TENANT");
            if (group.isPersist() == isPersist) {
                // The kept instance is logged as the new group even when no removal was needed.
                log.info("new group: " + group);
                return;
            } else {
                log.info("delete group: " + group);
                // After removal, the next getSingleton builds a fresh instance whose persistence
                // GroupId sets. The loop keeps removing and rebuilding until it matches.
                SingletonRepository.remove(group);
            }
        }
    }

    @Override
    @Action(value = "queryDataIdPersistency")
    public String queryDataIdPersistency(Object[] objects) {
        String[] params = ConfigCommonUtil.convertToString(objects);
        parameterCheck(params, objects, 1, "queryDataIdPersistency");
        // Matched with equals, like the persistence switch actions, so wildcards are not
        // supported.
        String dataId = params[0];
        // Only the first group with this dataId is reported. Other groups sharing it are not
        // checked.
        for (GroupId group : GroupId.allGroups()) {
            if (group.dataId.equals(dataId)) {
                return group.getPersistString();
            }
        }
        // Returned when no registered group has this dataId, instead of null or an exception.
        return "not found";
    }

    /**
     * The trailing question mark is part of the action name callers must send.
     */
    @Override
    @Action(value = "closeWhenIdleTimeout?")
    public boolean isCloseWhenIdleTimeout() {
        return Remoting.isCloseWhenIdleTimeout();
    }

    @Override
    @Action(value = "setCloseWhenIdleTimeout")
    public void setCloseWhenIdleTimeout(Object[] objects) {
        // Unboxing throws NullPointerException for a null argument and ClassCastException for a
        // non-Boolean.
        boolean val = (Boolean) objects[0];
        // Changes the Remoting idle-timeout setting, which is static and not tied to this
        // instance.
        Remoting.setCloseWhenIdleTimeout(val);
    }

    @Override
    @Action(value = "getPushSize")
    public long getPushSize() throws Exception {
        // Each value holds two counters: index 0 for subscribers without gzip support and index 1
        // for those with it.
        Map<GroupId, int[]> group2subsCount = new HashMap<GroupId, int[]>(8);
        // Each subscription on each native connection counts once, so a client subscribed to three
        // groups adds one to three different counters.
        Iterator<ClientConnection> iter = ClientConnectionWorker.globalNativeClientsIter();
        while (iter.hasNext()) {
            ClientConnection client = iter.next();
            for (GroupId group : client.getSubscribers()) {
                int[] subsCount = group2subsCount.get(group);
                if (null == subsCount) {
                    subsCount = new int[] { 0, 0 };
                    group2subsCount.put(group, subsCount);
                }
                // One gzip or plain counter is chosen per client, not per group.
                if (client.isSupportGzip()) {
                    subsCount[1]++;
                } else {
                    subsCount[0]++;
                }
            }
        }

        // Total estimated bytes for one push to every subscriber of every group.
        long total = 0L;
        // Groups with no subscribers still build their push data but add 0 to the total.
        for (GroupId group : GroupId.allGroups()) {
            int[] subsCount = group2subsCount.get(group);
            if (null == subsCount) {
                subsCount = new int[] { 0, 0 };
            }
            // Push data comes from ServiceHolder's data service, not the injected
            // defaultDataServiceImpl.
            List<Swizzle> dataList = ServiceHolder.getDataService().getPushData(group);
            // The same fixed Revision(1L) is used for every group. The element is only measured
            // here and never sent.
            UserDataElement dataElement = PushExecuteTask.constructUserDataElement(group.dataId, dataList,
                new Revision(1L));
            long originalSize = PushExecuteTask.estimatePkgSize(dataElement);
            // Only non-persistent groups are sized in gzip form. For persistent groups every
            // subscriber counts at the original size. For example, 3 plain and 2 gzip subscribers
            // with sizes 1000 and 300 give 3600 if non-persistent and 5000 if persistent.
            if (group.isNonPersist()) {
                UserDataElement zipDataElement = PushExecuteTask.constructGzipDataElement(group.dataId, dataList,
                    new Revision(1L));
                long zipSize = PushExecuteTask.estimatePkgSize(zipDataElement);
                // Multiplying an int by a long yields a long, so the product does not overflow
                // int.
                total += subsCount[0] * originalSize;
                total += subsCount[1] * zipSize;
            } else {
                // Persistent groups never build a gzip element, so gzip-capable clients are
                // counted at originalSize.
                total += (subsCount[0] + subsCount[1]) * originalSize;
            }
        }
        return total;
    }

    @Override
    @Action(value = "getServerSynStatus")
    public String getServerSynStatus() {
        // Boolean.toString gives "true" or "false".
        return Boolean.toString(checkServerSyncStatusService.getServerSyncStatus());
    }

    @Override
    @Action(value = "isCheckPubAndSubSuccess")
    public String isCheckPubAndSubSuccess() {
        // Returns the check result as "true" or "false", not as a boolean.
        return Boolean.toString(checkPubAndSubService.checkPubAndSub());
    }

    /**
     * Shared by every action that checks its argument count. It only checks the count, not the
     * values.
     */
    private void parameterCheck(String[] params, Object[] rawParams, int length, String actionName)
            throws ParameterInvalidException {
        // The count must match exactly. A null array or any other length fails.
        if (params == null || params.length != length) {
            // %s on rawParams prints the array's type and identity hash, not its elements.
            throw new ParameterInvalidException(
                String.format("the parameter [%s] is invalid for %s", rawParams, actionName));
        }
    }
}
