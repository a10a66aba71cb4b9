/*
 * Keeps the weighting rules in an in-memory list that lookups scan in order, and keeps that list
 * in step with a rule file. After all singletons exist, it builds a WeightingRulePersister when a
 * file path is configured and loads the file into the list. addRule and removeRule change the list
 * and then ask the persister to write it back. When a rule reports that it was enabled or
 * disabled, every connected client that matches the rule has each of its publisher groups
 * announced through a GroupDataChangedEvent.
 */
package com.alibaba.nacos.configserver.server.rule;

import com.alibaba.nacos.configserver.server.client.ConfigServerClientManager;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.taobao.config.server.common.dataobject.Result;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

/**
 * 权重管理器，仅仅处理SpringFramework加载类生命周期的逻辑，不关心权重规则的加载、持久化
 */
@Service
public class WeightingRuleManager implements RuleLifecycleEventListener, SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(WeightingRuleManager.class);

    /**
     * Copy-on-write, so lookups iterate a snapshot without locking while reload, add and remove
     * replace the contents; list order decides which rule getWeightingRule returns first.
     */
    private final CopyOnWriteArrayList<WeightingRule> cache = new CopyOnWriteArrayList<WeightingRule>();

    /**
     * Stays null until afterSingletonsInstantiated finds a configured path; reload, addRule and
     * removeRule all call through it.
     */
    private RulePersister<WeightingRule> persister;
    private ConfigServerClientManager clientManager;

    public WeightingRuleManager(final ConfigServerClientManager clientManager) {
        this.clientManager = clientManager;
    }

    @Override
    public void afterSingletonsInstantiated() {
        try {
            final String weightRuleFilePath = ConfigSetting.WEIGHTING_RULE_CONFIG_FILE_PATH;
            // 没有配置权重规则文件路径时，跳过初始化
            if (StringUtils.isBlank(weightRuleFilePath)) {
                return;
            }
            persister = new WeightingRulePersister(this, weightRuleFilePath);
            reload();
        } catch (Exception e) {
            log.error("weight rule persister reload cause an exception", e);
        }
    }

    public List<WeightingRule> getAllRules() {
        // Returns a copy, so callers can neither change the cache nor see later changes to it.
        return new ArrayList<WeightingRule>(cache);
    }

    public synchronized Result addRule(WeightingRule rule) {
        // Synchronized with reload, so the duplicate-id check and the add act as one step; a
        // duplicate id returns a failed Result and leaves the list unchanged.
        if (findById(rule.getId()) != null) {
            final String errorMsg = "The rule id [" + rule.getId() + "] already exists.";
            Result result = new Result(false);
            result.setMessage(errorMsg);
            return result;
        }
        // Added before persist, because the persister's write reads the manager's current rule
        // list through getAllRules.
        cache.add(rule);
        persister.persist();
        rule.setEventListener(this);
        return new Result(true);
    }

    public List<WeightingRule> matchRules(WeightingRule r) {
        throw new UnsupportedOperationException();
    }

    public WeightingRule getWeightingRule(String dataId, String originalHostIp) {
        // Returns the first enabled rule in list order whose isMatch passes, or null when none
        // matches.
        for (WeightingRule r : cache) {
            if (r.isEnable() && r.isMatch(originalHostIp, dataId)) {
                return r;
            }
        }
        return null;
    }

    public final synchronized Result reload() {
        log.warn("########## Reloading weighting rules from disk ...");
        // Every rule is read and given its listener before the cache is cleared, so if
        // readAllRules throws, the old rules stay in place.
        final List<WeightingRule> readRules = persister.readAllRules();
        for (WeightingRule rule : readRules) {
            rule.setEventListener(this);
        }

        cache.clear();
        cache.addAll(readRules);
        log.warn("########## Reloading weighting rules Finished.");
        return new Result(true);
    }

    public Result removeRule(WeightingRule rule, String cause) {
        // The rule is disabled with the cause even when it is not in the cache; the file is
        // written only when the remove really took something out, and success is returned either
        // way.
        rule.setDisable(cause);
        if (cache.remove(rule)) {
            persister.persist();
        }

        return new Result(true);
    }

    public Result removeRule(String id, String cause) {
        // Exact id match; only the first matching rule is removed, and an unknown id returns a
        // failed Result with a message.
        for (WeightingRule r : cache) {
            if (r.getId().equals(id)) {
                return removeRule(r, cause);
            }
        }

        final Result result = new Result(false);
        result.setMessage("not find rule while id=" + id);
        return result;
    }

    public WeightingRule findById(String id) {
        final List<WeightingRule> rules = getAllRules();
        for (WeightingRule rule : rules) {
            // StringUtils.equals treats two nulls as equal, so a null id finds a rule whose id is
            // null.
            if (StringUtils.equals(rule.getId(), id)) {
                return rule;
            }
        }
        return null;
    }

    public Result update(WeightingRule rule) {
        throw new UnsupportedOperationException("update weighting rule.");
    }

    @Override
    public void onRuleEnabled(AbstractRule rule) {
        notifyMatchedGroups(rule, true);
    }

    @Override
    public void onRuleDisabled(AbstractRule rule) {
        notifyMatchedGroups(rule, false);
    }

    void notifyMatchedGroups(AbstractRule rule, boolean isAdd) {
        final WeightingRule weightingRule = (WeightingRule) rule;
        List<ClientConnection> allConnections = null;

        try {
            // If the client list cannot be fetched, the method logs and returns without firing any
            // event.
            allConnections = clientManager.allConnections();
        } catch (Exception e) {
            log.warn("[weighting] get all clients error: " + e.toString(), e);
            return;
        }

        // Group ids are not de-duplicated: if two matching connections publish the same group,
        // that group's event fires twice.
        final List<GroupId> groupIdList = new ArrayList<GroupId>();
        for (ClientConnection clientConnection : allConnections) {
            if (weightingRule.isMatch(clientConnection)) {
                final Iterator<GroupId> iterator = clientConnection.publisherGroupsIteratorR();
                while (iterator.hasNext()) {
                    groupIdList.add(iterator.next());
                    if (isAdd) {
                        // Logged once for each group of the connection, not once for each
                        // connection.
                        log.warn("[weighting-add] id={}, found {}", rule.getId(), clientConnection);
                    } else {
                        log.warn("[weighting-del] id={}, found {}", rule.getId(), clientConnection);
                    }
                }
            }
        }

        for (GroupId groupId : groupIdList) {
            // 通知关注dataGroup相关的事件
            EventDispatcher.fireEvent(new Events.GroupDataChangedEvent(groupId));
        }

        // Also reached when matching clients exist but publish no groups, so "client not found"
        // covers that case too.
        if (groupIdList.size() == 0) {
            if (isAdd) {
                log.warn("[weighting-add] id={}, client not found", rule.getId());
            } else {
                log.warn("[weighting-del] id={}, client not found", rule.getId());
            }
        }
    }
}
