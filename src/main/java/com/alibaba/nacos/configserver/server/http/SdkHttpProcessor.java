/*
 * Declares every operation that SDK callers can reach over HTTP: server status, lookups and counts
 * over groups, publishers and subscribers, connection listing and closing, switching push on and
 * off, grouping rules, runtime setting changes and weighting-rule maintenance. The counting and
 * retrieval methods take pattern strings and string start/end bounds, so request parameters pass
 * through unparsed. SdkHttpProcessorImpl implements it and binds most of these methods to action
 * names.
 */
package com.alibaba.nacos.configserver.server.http;

import com.alibaba.nacos.configserver.server.rule.GroupingRule;
import com.alibaba.nacos.configserver.server.rule.WeightingRule;
import com.taobao.config.server.common.dataobject.PubMetaData;
import com.taobao.config.server.common.dataobject.PureGroupInfo;
import com.taobao.config.server.common.dataobject.PurePublisherInfo;
import com.taobao.config.server.common.dataobject.PureSubscriberInfo;
import com.taobao.config.server.common.dataobject.Result;
import com.taobao.config.server.common.dataobject.ServerStatus;
import com.taobao.config.server.common.dataobject.SubMetaData;

import java.util.List;

/**
 * SDK Action 处理器,没有统一业务处理接口，根据 Action 映射
 * 
 */
public interface SdkHttpProcessor {

    public ServerStatus viewServerStatus() throws Exception;

    public int getAllGroupCounter();

    public List<PureGroupInfo> findAllGroups();

    /**
     * This looks a group up by its exact data ID and group ID, while the publisher and subscriber
     * lookups further down take a data ID, a client ID and a host ID instead.
     */
    public PureGroupInfo getGroup(String dataId, String groupId) throws Exception;

    public boolean removepersistentGroup(String dataId, String groupId) throws Exception;

    public int countGroups(String dataIdPattern, String groupIdPattern) throws Exception;

    /**
     * start and end are strings, not ints; the implementation fills these positions with "0" and
     * Integer.MAX_VALUE when it needs every entry.
     */
    public List<PureGroupInfo> retrieveGroups(String dataIdPattern, String groupIdPattern, String start, String end)
            throws Exception;

    public int getAllPublisherCounter() throws Exception;

    public List<PurePublisherInfo> getAllPublisherInfos() throws Exception;

    public PurePublisherInfo getPublisherInfo(String dataId, String clientId, String hostId) throws Exception;

    public int countPublisherInfos(String dataIdPattern, String groupIdPattern, String tenantPattern, String ipPattern)
            throws Exception;

    public List<PurePublisherInfo> retrievePublisherInfos(String dataIdPattern, String groupIdPattern, String tenantPattern,
            String ipPattern, String start, String end) throws Exception;

    /**
     * This overload has no tenant pattern, and the implementation binds both overloads to the same
     * action name.
     */
    public List<PurePublisherInfo> retrievePublisherInfos(String dataIdPattern, String groupIdPattern, String ipPattern,
            String start, String end) throws Exception;

    public int countAllSubscribers() throws Exception;

    /**
     * It takes the raw argument array rather than typed parameters; the implementation normalizes
     * it and reads only its first entry as the datum ID.
     */
    public List<PubMetaData> queryPubDataByDatumId(Object[] objects) throws Exception;

    public List<SubMetaData> querySubDataByDatumId(Object[] objects) throws Exception;

    public List<PureSubscriberInfo> getAllSubscriberInfos() throws Exception;

    public PureSubscriberInfo getSubscriberInfo(String dataId, String clientId, String hostId) throws Exception;

    public int countSubscriberInfos(String dataIdPattern, String groupIdPattern, String tenantPattern, String ipPattern)
            throws Exception;

    public List<PureSubscriberInfo> retrieveSubscriberInfos(String dataIdPattern, String groupIdPattern,
            String tenantPattern, String ipPattern, String start, String end) throws Exception;

    public boolean openNormalPort();

    public boolean closeNormalPort();

    /**
     * It returns the host IDs of the connections it closed, while retrieveConnections lists
     * matching connections without closing any.
     */
    public List<String> closeConnections(String ipPattern) throws Exception;

    public List<String> retrieveConnections(String ipPattern) throws Exception;

    public boolean stopPush();

    public boolean resumePush();

    public List<GroupingRule> matchRules(GroupingRule fact);

    public List<GroupingRule> getAllRules();

    public boolean reloadRules();

    /**
     * It returns false when the key names no known setting.
     */
    public boolean modifyConfigSetting(String key, String value);
    
    /**
     * The weighting-rule operations return the rule manager's Result instead of a plain boolean.
     */
    public Result reloadWeightingRule() throws Exception;
    
    public Result addWeightingRule(WeightingRule rule)throws Exception;
    
    public Result updateWeightingRule(WeightingRule rule);
    
    public List<WeightingRule> listAllWeightingRule();
    
    public WeightingRule findWeightingRuleById(String id);
    
    public Result deleteWeightingRuleById(String id);

}
