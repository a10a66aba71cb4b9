/*
 * Describes a push rule that selects publishers by IP and dataId patterns and gives each matching
 * subscriber a multiply value. The constructor rejects an expiry date not in the future, null IP
 * or dataId patterns and negative multiplies, and copies the subscriber map, so the patterns
 * cannot change afterwards. The rule counts as enabled while its flag is set and its date has not
 * passed; getMultiply clears the flag when one subscriber fits two patterns. A registered listener
 * hears onRuleEnabled on registration if the rule is enabled then, and onRuleDisabled on every
 * setDisable.
 */
package com.alibaba.nacos.configserver.server.rule;

import com.alibaba.nacos.configserver.server.utils.ConfigServerPattern;
import com.taobao.config.server.common.info.ClientConnection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推送规则
 */
public class WeightingRule extends AbstractRule {
    private static final long             serialVersionUID = 1L;
    private static final Logger           log              = LoggerFactory
                                                               .getLogger(WeightingRule.class);

    /**
     * Parses an expiry date such as "2030-01-01" to midnight at the start of that day in the
     * default time zone.
     */
    private static final SimpleDateFormat SDF_EXPIRE       = new SimpleDateFormat(
                                                               "yyyy-MM-dd");

    /**
     * These messages are followed by the rule name when thrown.
     */
    public static final String            INVALID_EXPIRE   = "Invalid expire time: ";
    public static final String            INVALID_MULTIPLY = "Invalid multiply in push rule: ";
    public static final String            INVALID_IP       = "IP pattern in push rule is empty: ";

    public static final String            INVALID_DATAID   = "DataId pattern in push rule is empty: ";
    public static final String            INVALID_SUBSCRIBER_PATTERN = "Subscriber pattern is push rule is empty: ";

    private final ConfigServerPattern     ipPattern;
    private final ConfigServerPattern     dataIdPattern;
    private final Map<ConfigServerPattern, Integer> subscriberPattern;

    private final long                    expireTime;
    private final String                  expireTimeStr;
    /**
     * Manual switch that starts true; only setDisable changes it and nothing sets it back.
     */
    private final AtomicBoolean           isEnable         = new AtomicBoolean(true);

    /**
     * Transient, so a deserialized rule has no listener until setEventListener is called again.
     */
    private transient RuleLifecycleEventListener eventListener;

    /**
     * 不变对象构造器，构造后不能修改内部数据
     * 
     * @param name              规则名
     * @param expire            过期时间，能解析的合法的年/月/日格式日期
     * @param ipPattern         必须，解析后的publisher的ip状态机，不为空
     * @param dataIdPattern     必须，解析后的datad的状态机，不为空
     * @param subscriberPattern 解析后的subscriber的状态机，可以为空
     * @throws ParseException
     */
    public WeightingRule(//
                            String name, //
                            String expire, //
                            ConfigServerPattern ipPattern, //
                            ConfigServerPattern dataIdPattern, //
                            Map<ConfigServerPattern, Integer> subscriberPattern//
    ) throws ParseException {
        super(name);

        this.expireTimeStr = expire;
        this.expireTime = SDF_EXPIRE.parse(expireTimeStr).getTime();
        // Since the date parses to midnight, today's date or any earlier one is already past and
        // rejected.
        if (this.expireTime <= System.currentTimeMillis()) {
            throw new IllegalArgumentException(INVALID_EXPIRE + name);
        }

        // IP pattern 不能为空
        if (null == ipPattern) {
            throw new IllegalArgumentException(INVALID_IP + name);
        }
        this.ipPattern = ipPattern;

        // dataId pattern 不能为空
        if (null == dataIdPattern) {
            throw new IllegalArgumentException(INVALID_DATAID + name);
        }
        this.dataIdPattern = dataIdPattern;

        // multiply pattern 可以为空
        for(int multiply : subscriberPattern.values()) {
            // Zero is accepted; only negative multiplies are rejected, and an empty map passes.
            if (multiply < 0 ){
                throw new IllegalArgumentException(INVALID_MULTIPLY + name);
            }
        }
        // Copying detaches the rule from the caller's map; the getter copies again so callers
        // cannot alter it either.
        this.subscriberPattern = new HashMap<ConfigServerPattern, Integer>(subscriberPattern);
    }

    public List<String> getDataIdInclude() {
        return dataIdPattern.getIncludeStr();
    }

    public List<String> getDataIdExclude() {
        return dataIdPattern.getExcludeStr();
    }

    public List<String> getPubIpInclude() {
        return this.ipPattern.getIncludeStr();
    }

    public List<String> getPubIpExclude() {
        return this.ipPattern.getExcludeStr();
    }

    public String getExpireTime() {
        return expireTimeStr;
    }

    public Map<ConfigServerPattern, Integer> getSubscriberPattern() {
        return new HashMap<ConfigServerPattern, Integer>(this.subscriberPattern);
    }

    public boolean isExpired() {
        // Compared with the clock on each call, so a rule expires silently and no listener is
        // told.
        return this.expireTime <= System.currentTimeMillis();
    }

    public boolean isEnable() {
        // True only while the manual flag is set and the expiry time is still ahead.
        return this.isEnable.get() && !isExpired();
    }

    /**
     * Logs and notifies on every call, even when the rule is already disabled, so repeated double
     * matches in getMultiply fire repeated events.
     */
    public void setDisable(String cause) {
        isEnable.set(false);
        log.info(this + " disabled, reason: " + cause);
        if (null != eventListener) {
            this.eventListener.onRuleDisabled(this);
        }
    }

    public void setEventListener(RuleLifecycleEventListener eventListener) {
        // Registering replays the enabled event at once when the rule is currently enabled.
        this.eventListener = eventListener;
        if (isEnable()) {
            this.eventListener.onRuleEnabled(this);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder().append("WeightingRule[").append(id).append("]").toString();
    }

    /**
     * 判断发布IP和dataId是否匹配规则(未考虑expire&disable等)
     */
    public boolean isMatch(String publisherIp, String dataId) {
        if (ipPattern.isMatch(publisherIp) && dataIdPattern.isMatch(dataId)) {
            return true;
        }
        return false;
    }

    /**
     * 判断发布者的原始IP是否在匹配范围
     */
    public boolean isMatch(ClientConnection clientConnection) {
        // Only the connection's original host IP is tested; dataId plays no part here.
        if (ipPattern.isMatch(clientConnection.originalHostIp())) {
            return true;
        }
        return false;
    }

    /** 匹配subscriber, 如果没有匹配到，返回1 */
    public int getMultiply(String publisherIp, String subscriberIP) {
        Integer multiply = null;
        for (Map.Entry<ConfigServerPattern, Integer> item : subscriberPattern.entrySet()) {
            if (item.getKey().isMatch(subscriberIP)) {
                if (null == multiply) {
                    multiply = item.getValue();
                } else {
                    String logMsg = "匹配到" + this + "的多个订阅者模式, subscriberIP=" + subscriberIP;
                    log.warn("########## " + logMsg);
                    setDisable(logMsg);
                    // Clearing the value makes an ambiguous subscriber fall back to the default 1
                    // below.
                    multiply = null;
                }
            }
        }

        if (null != multiply) {
            log.info(this + " applied when push to subscriber@"
                     + subscriberIP + ", multiply=" + multiply + ", " + publisherIp);
            return multiply;
        } else {
            // A subscriber that fits no pattern keeps the default multiply of 1.
            return 1;
        }
    }
}
