/*
 * Callbacks fired when a rule starts being used and when it stops.
 */
package com.alibaba.nacos.configserver.server.rule;

import java.util.EventListener;

public interface RuleLifecycleEventListener extends EventListener {
    /** 规则被使用开始事件 */
    void onRuleEnabled(AbstractRule r);

    /** 规则被使用停止事件 */
    void onRuleDisabled(AbstractRule r);
}
