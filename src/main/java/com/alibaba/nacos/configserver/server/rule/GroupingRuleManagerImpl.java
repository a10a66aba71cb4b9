/*
 * Keeps grouping rules in a copy-on-write list, which a persister fills from the rule file once
 * Spring has created all singletons. Lookups wrap their type, host and dataId in a throwaway
 * GroupingRule and pass it to matchRules with a kind flag: 1 selects rules carrying a
 * groupRuleProcessor, 2 selects rules carrying a limitPersistencyPubProcessor. The first rule in
 * list order that passes every check wins, so list order decides between overlapping rules. Add,
 * remove and update change the list and then call the persister's persist.
 */
package com.alibaba.nacos.configserver.server.rule;

import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.taobao.config.server.common.dataobject.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

@Service
public class GroupingRuleManagerImpl implements GroupingRuleManager, SmartInitializingSingleton {
    private static final Logger logger = LoggerFactory.getLogger(GroupingRuleManagerImpl.class);
    /**
     * Copy-on-write lets matching iterate a stable snapshot while reload, add or remove change the
     * contents, so iteration never throws ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<GroupingRule> cache = new CopyOnWriteArrayList<GroupingRule>();
    /**
     * Assigned only in afterSingletonsInstantiated, so that callback must run before any method
     * here that reads or persists rules.
     */
    private RulePersister<GroupingRule> persister;

    @Override
	public void afterSingletonsInstantiated() {
        persister = new GroupingRulePersister();
        // Fills the cache once at startup from the rule file.
        reload();
	}

    @Override
    public final Result reload() {
    	Result result = new Result();
        List<GroupingRule> allRules = persister.readAllRules();
        // A null or empty result is only logged; the cache is still cleared below and success is
        // still reported, leaving a manager that matches nothing.
        if (ConfigCommonUtil.isEmpty(allRules)) {
            logger.error("Rules is empty.");
            result.setMessage("Rules is empty.");
        } else {
            logger.info(allRules.size() + " rules are loaded.");
            result.setMessage(allRules.size() + " rules are loaded.");
        }
        cache.clear();
        if (allRules != null) {
            cache.addAll(allRules);
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * Returns the first cached rule that fits input, or null. On the rule side, a blank type, a
     * blank dataId pattern or an empty IP list acts as a wildcard for that check. input must hold
     * at least one IP pattern, because its first entry is read as the host, and its dataIdPattern
     * string is tested as plain text against the rule's regex.
     */
    private GroupingRule matchRules(GroupingRule input, int type) {
        if (ConfigCommonUtil.isEmpty(cache)) {
            return null;
        }
        for (GroupingRule rule : cache) {
            //规则类型不匹配，直接continue
            if (1 == type && !isGroupingRule(rule) || 2 == type && !isPersistLimitRule(rule)) {
                continue;
            }
            boolean isMatch = false;
            if (StringUtils.isNotBlank(rule.getType())) {
                isMatch = rule.getType().equals(input.getType());
                if (!isMatch) {
                    continue;
                }
            }
            if (StringUtils.isNotBlank(rule.getDataIdPattern())) {
                Pattern pattern = rule.dataIdRegx;
                // dataIdRegx was compiled by setDataIdPattern; matches() needs the whole dataId to
                // fit, so a pattern "app\\..*" accepts "app.db" but not "myapp.db".
                isMatch = pattern.matcher(input.getDataIdPattern()).matches();
                if (!isMatch) {
                    continue;
                }
            }
            if (ConfigCommonUtil.isNotEmpty(rule.getIpPatterns())) {
                String ip = input.getIpPatterns().get(0);
                //需要判断ip
                for (Pattern ipRegex : rule.ipRegxs) {
                    isMatch = ipRegex.matcher(ip).matches();
                    if (isMatch) {
                        break;
                    }
                }
                if (!isMatch) {
                    continue;
                }
                return rule;
            }
            return rule;
        }
        return null;
    }

    @Override
    public List<GroupingRule> getAllRules() {
        return new ArrayList<GroupingRule>(cache);
    }

    @Override
    public String matchGroupRule(String type, String hostId, String dataId) {
        // The fact is a probe only and is never put in the cache.
        GroupingRule fact = new GroupingRule("aaa");
        fact.setType(type);
        fact.addIpPattern(hostId);
        fact.setDataIdPattern(dataId);
        // For a hit, the group name is the "groups" parameter of that rule's groupRuleProcessor.
        GroupingRule matchingRule = matchRules(fact, 1);
        //判断规则内的执行逻辑是否为分组模块
        return null != matchingRule ? getGroupName(matchingRule) : null;
    }

    @Override
    public GroupingRule matchGroupingRule(GroupingRule fact) {
        return matchRules(fact, 1);
    }

    @Override
    public boolean matchPeristPubWhiteList(String ip, String dataId) {
        GroupingRule groupRule = new GroupingRule("aaa");
        // The fact's type is fixed to "publisher", so only rules whose type is blank or
        // "publisher" can match.
        groupRule.setType("publisher");
        groupRule.addIpPattern(ip);
        groupRule.setDataIdPattern(dataId);
        return null != matchRules(groupRule, 2);
    }

    /**
     * Returns false and changes nothing unless dataId pattern, type, at least one IP pattern and
     * at least one processor config are all set. A valid rule is appended after the existing ones,
     * so earlier rules win ties in matchRules; ids are not compared.
     */
    @Override
    public boolean addRule(GroupingRule rule) {
        // 排除不合法的规则
        boolean isValid =
                StringUtils.isNotBlank(rule.getDataIdPattern()) && StringUtils.isNotBlank(rule.getType()) && !ConfigCommonUtil.isEmpty(rule.getIpPatterns())
                        && null != rule.getProcessorConfigs() && rule.getProcessorConfigs().size() > 0;
        if (!isValid) {
            return false;
        }
        cache.add(rule);
        persister.persist();
        return true;
    }

    /**
     * Removes the rule from the cache and persists if it was present.
     */
    @Override
    public void removeRule(GroupingRule r) {
        // Removal uses GroupingRule.equals, which compares type, dataIdPattern, ipPatterns and
        // processorConfigs but not id, so the first rule with equal content is the one removed.
        if (cache.remove(r)) {
            persister.persist();
        }
    }

    @Override
    public void removeRule(String id) {
        // When no rule has this id, null is passed on; CopyOnWriteArrayList.remove(null) returns
        // false, so nothing is persisted.
        GroupingRule toBeRemoved = findById(id);
        removeRule(toBeRemoved);
    }
    
	/**
	 * Linear scan returning the first rule with this id in list order; AbstractRule forbids blank
	 * ids, so getId() is never null here.
	 */
	public GroupingRule findById(String id) {
		for (GroupingRule rule : cache) {
			if (rule.getId().equals(id))
				return rule;
		}
		return null;
	}

    @Override
    public boolean update(GroupingRule rule) {
        // The rule is looked up by id but removed by content, and the new rule goes to the end of
        // the list, so its match priority can change.
        GroupingRule inMemoryRule = findById(rule.getId());
        if (null != inMemoryRule) {
            removeRule(inMemoryRule);
            addRule(rule);
            return true;
        }
        return false;
    }

    /**
     * 判断规则内的东东是否为分组策略
     */
    public static boolean isGroupingRule(GroupingRule r) {
        // 如果搜索有groupRuleProcessor, 那就是分组规则
        return null != searchProcessor(r, "groupRuleProcessor");
    }

    /**
     * Marks rules that govern persistent publishing; matchPeristPubWhiteList selects them through
     * matchRules kind 2.
     */
    public static boolean isPersistLimitRule(GroupingRule r) {
        return null != searchProcessor(r, "limitPersistencyPubProcessor");
    }

    /**
     * 取得group, 取processor name = "groupRuleProcessor"的processor的groups参数值
     */
    public static String getGroupName(GroupingRule rule) {
        // Callers here pass a rule already selected by matchRules kind 1, which guarantees a
        // groupRuleProcessor is present.
        ProcessorConfig processor = searchProcessor(rule, "groupRuleProcessor");
        return processor.getParameters().get("groups");
    }

    /**
     * Returns the first processor config with exactly this name in list order, or null when there
     * is none.
     */
    public static ProcessorConfig searchProcessor(GroupingRule rule, String processorName) {
        for (ProcessorConfig processor : rule.getProcessorConfigs()) {
            if (processorName.equals(processor.getName())) {
                return processor;
            }
        }
        return null;
    }
}
