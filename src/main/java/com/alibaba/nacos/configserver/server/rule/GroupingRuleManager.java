/*
 * Declares the operations on the in-memory grouping rules: reloading them, listing them, matching
 * a type, host and dataId against them, and adding, removing, finding and replacing rules.
 */
package com.alibaba.nacos.configserver.server.rule;

import com.taobao.config.server.common.dataobject.Result;

import java.util.List;

/**
 * 分组规则管理器Interface
 */
public interface GroupingRuleManager {
    /** 重新加载所有规则信息 */
    Result reload();
    
    List<GroupingRule> getAllRules();

    /** 匹配规则 */
    String matchGroupRule(String type, String hostId, String dataId);

    /** 根据fact(hostId,type)匹配第一个符合的分组规则 */
    GroupingRule matchGroupingRule(GroupingRule fact);

    /** 是否匹配持久化发布白名单 */
    boolean matchPeristPubWhiteList(String ip, String dataId);

    /** 添加新的分组规则 */
    boolean addRule(GroupingRule r);

    /** 直接删除规则对象 */
    void removeRule(GroupingRule r);

    /** 删除指定的分组规则 */
    void removeRule(String id);
    
    /** 根据id查找规则 */
    GroupingRule findById(String id);

    /**
     * Replaces the stored rule whose id equals the given rule's id; the boolean tells whether such
     * a rule was found.
     */
    boolean update(GroupingRule rule);
}
