/*
 * Declares the operations an HTTP layer can call on the config server: lookups and counts of
 * groups, publishers and subscribers, connection and server list queries, port and push switches,
 * grouping and weighting rule management, and data id persistence settings. Most operations take a
 * positional Object[] params, so each caller and implementation must agree on the order and types
 * of its entries, which the interface itself does not check.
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
 * http接口列表
 *
 */
public interface HttpService {

    String getGroupData(Object[] params) throws Exception;

    PureGroupInfo queryData(Object[] params) throws Exception;

    ServerStatus viewServerStatus() throws Exception;

    /**
     * Returns a boxed Integer while countAllPublishers returns a primitive int, so only the boxed
     * counts can carry null.
     */
    Integer countAllGroups();

    PureGroupInfo getGroup(Object[] params) throws Exception;

    /**
     * Unlike getGroup and retrieveGroups, declares no checked exception, so implementations must
     * handle checked failures themselves.
     */
    List<PureGroupInfo> getGroups(Object[] params);

    Integer countGroups(Object[] params) throws Exception;

    List<PureGroupInfo> retrieveGroups(Object[] params) throws Exception;

    int countAllPublishers() throws Exception;

    List<PurePublisherInfo> getAllPublisherInfos() throws Exception;

    PurePublisherInfo getPublisherInfo(Object[] params) throws Exception;

    Integer countPublisherInfos(Object[] params) throws Exception;

    List<PurePublisherInfo> retrievePublisherInfosN(Object[] params) throws Exception;

    List<PurePublisherInfo> retrievePublisherInfos(Object[] params) throws Exception;

    Integer countAllSubscribers() throws Exception;

    List<PureSubscriberInfo> getAllSubscriberInfos() throws Exception;

    PureSubscriberInfo getSubscriberInfo(Object[] params) throws Exception;

    Integer countSubscriberInfos(Object[] params) throws Exception;

    List<PureSubscriberInfo> retrieveSubscriberInfosN(Object[] params) throws Exception;

    List<PureSubscriberInfo> retrieveSubscriberInfos(Object[] params) throws Exception;

    List<PubMetaData> queryPubDataByDatumId(Object[] params) throws Exception;

    List<SubMetaData> querySubDataByDatumId(Object[] params) throws Exception;

    List<String> retrieveConnections(Object[] params) throws Exception;

    List<String> getServerlist() throws Exception;

    List<String> getAllClusterServerlist() throws Exception;

    boolean openServerPort();

    boolean closeServerPort();

    /**
     * Returns a list of strings rather than a success flag like the port and push switches.
     */
    List<String> closeConnections(Object[] params) throws Exception;

    boolean stopPush();

    boolean resumePush();

    List<GroupingRule> matchRules(Object[] params);

    List<GroupingRule> getAllRules();

    boolean reloadRules();

    boolean reloadPersistDataId();

    boolean removeRule(Object[] params);

    boolean removeRuleById(Object[] params);

    boolean modifyConfigSetting(Object[] params);

    String getConfigSetting(Object[] params);

    Result reloadWeightingRule() throws Exception;

    Result addWeightingRule(Object[] params) throws Exception;

    /**
     * Unlike addWeightingRule and reloadWeightingRule, declares no checked exception, so failures
     * surface through the returned Result or an unchecked exception.
     */
    Result updateWeightingRule(Object[] params);

    List<WeightingRule> listAllWeightingRule();

    WeightingRule findWeightingRuleById(Object[] params);

    Result deleteWeightingRuleById(Object[] params);

    Result dataIdToNonPersist(Object[] params);

    Result dataIdToPersist(Object[] params);

    String queryDataIdPersistency(Object[] params);

    boolean isCloseWhenIdleTimeout();

    /**
     * The new value arrives inside the params array, while isCloseWhenIdleTimeout returns a plain
     * boolean.
     */
    void setCloseWhenIdleTimeout(Object[] params);

    long getPushSize() throws Exception;

    String getServerSynStatus();

    /**
     * Returns a String despite the is prefix, so callers compare its text rather than test a
     * boolean.
     */
    String isCheckPubAndSubSuccess();
}
