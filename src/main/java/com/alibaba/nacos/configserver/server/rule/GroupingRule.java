package com.alibaba.nacos.configserver.server.rule;

import com.alibaba.nacos.configserver.server.cache.PatternCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 分组规则bean
 */
public class GroupingRule extends AbstractRule {
    private static final long       serialVersionUID = 1903949462842158822L;

    /** data id的正则表达式 */
    private String                  dataIdPattern;
    /** 分组的类别 */
    private String                  type;
    /** 匹配该规则的所有IP地址的正则表达式 */
    private List<String>            ipPatterns       = new ArrayList<String>();
    private List<ProcessorConfig>   processorConfigs = new ArrayList<ProcessorConfig>();

    /**
     * Compiled from dataIdPattern by its setter. Transient, so it is not serialized and comes back
     * null after deserialization.
     */
    public transient Pattern      dataIdRegx;

    /**
     * Kept in the same order as ipPatterns by addIpPattern. Transient, so deserialization does not
     * restore it.
     */
    public transient List<Pattern> ipRegxs            = new ArrayList<Pattern>();

    public GroupingRule() {
        // 空构造器
        super("shit");
    }

    public GroupingRule(String id) {
        super(id);
    }

    /**
     * Getter method for property <tt>dataIdPattern</tt>.
     * 
     * @return property value of dataIdPattern
     */
    public String getDataIdPattern() {
        return dataIdPattern;
    }

    /**
     * Setter method for property <tt>dataIdPattern</tt>.
     * 
     * @param dataIdPattern value to be assigned to property dataIdPattern
     */
    public void setDataIdPattern(String dataIdPattern) {
        // The regex is compiled once here so matching never recompiles it. The two fields stay in
        // step only when set through this method.
        this.dataIdPattern = dataIdPattern;
        this.dataIdRegx = PatternCache.getPattern(dataIdPattern);
    }

    /**
     * Getter method for property <tt>ipPatterns</tt>.
     * 
     * @return property value of ipPatterns
     */
    public List<String> getIpPatterns() {
        return this.ipPatterns;
    }

    /**
     * Adds an IP pattern to property <tt>ipPatterns</tt>, dropping any trailing ":port" part.
     * 
     * @param ipPattern value to be added to property ipPatterns
     */
    public void addIpPattern(String ipPattern) {
        ipPattern = StringUtils.substringBeforeLast(ipPattern, ":");
        ipPatterns.add(ipPattern);
        ipRegxs.add(PatternCache.getPattern(ipPattern));
    }

    /**
     * Each entry goes through addIpPattern, so ports are stripped and regexes compiled in list
     * order.
     */
    public void addAllIpPatterns(List<String> ipPatterns) {
        for (String ipPattern : ipPatterns) {
            addIpPattern(ipPattern);
        }
    }

    /**
     * Getter method for property <tt>processorConfigs</tt>.
     * 
     * @return property value of processorConfigs
     */
    public List<ProcessorConfig> getProcessorConfigs() {
        return processorConfigs;
    }

    /**
     * Adds a config to property <tt>processorConfigs</tt>.
     * 
     * @param config value to be added to property processorConfigs
     */
    public void addProcessorConfig(ProcessorConfig config) {
        this.processorConfigs.add(config);
    }

    /**
     * Getter method for property <tt>type</tt>.
     * 
     * @return property value of type
     */
    public String getType() {
        return type;
    }

    /**
     * Setter method for property <tt>type</tt>.
     * 
     * @param type value to be assigned to property type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Compares type, dataIdPattern, ipPatterns and processorConfigs only; id is left out, so two
     * rules with different ids can be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (null == obj) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            GroupingRule other = (GroupingRule) obj;
            return new EqualsBuilder().append(this.type, other.type)
                .append(this.dataIdPattern, other.dataIdPattern)
                .append(this.ipPatterns, other.ipPatterns)
                .append(this.processorConfigs, other.processorConfigs)
                .isEquals();
        }
    }

    /**
     * Built from the same fields as equals, so equal rules always share a hash code.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(type).append(dataIdPattern)
            .append(ipPatterns).append(processorConfigs).toHashCode();
    }

    /**
     * 规则冲突的判断方法(不合法规则也有判断为true的可能. 规则本身编写的问题)
     */
    public boolean isConflict(AbstractRule rule) {
        // Casts without a check, so passing a rule that is not a GroupingRule throws
        // ClassCastException.
        GroupingRule other = (GroupingRule) rule;

        // 判断本身是否equals, 同一条规则视为冲突
        if (this.equals(other)) {
            return true;
        }

        // dataId相同, 或一方的模式匹配另一方, 视为冲突
        String ownPattern = StringUtils.defaultIfEmpty(this.dataIdPattern, "");
        // Null patterns become empty strings so the comparisons below cannot throw.
        String otherPattern = StringUtils.defaultIfEmpty(other.dataIdPattern, "");
        // Each side is compiled as a regex and tried against the other's text: "app.*" conflicts
        // with "app.db" because the first matches the whole of the second.
        if (ownPattern.equals(otherPattern)
            || PatternCache.getPattern(ownPattern).matcher(otherPattern).matches()) {
            return true;
        } else if (otherPattern.equals(ownPattern)
                   || PatternCache.getPattern(otherPattern).matcher(ownPattern).matches()) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // Includes id even though equals ignores it.
        return new StringBuilder("[id=").append(getId()).append(" ,dataIdPattern=")
            .append(dataIdPattern).append(" ,ipPatterns=")
            .append(ipPatterns).append(" ,processorConfigs=")
            .append(processorConfigs).append("]").toString();
    }
}
