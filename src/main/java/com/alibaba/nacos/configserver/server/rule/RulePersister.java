package com.alibaba.nacos.configserver.server.rule;

import java.util.List;

/**
 * 规则持久化服务interface
 */
public interface RulePersister<T extends AbstractRule> {
	/** 读回所有的有效规则 */
	public List<T> readAllRules();

	/** 持久化现有有效规则 */
	public void persist();
}
