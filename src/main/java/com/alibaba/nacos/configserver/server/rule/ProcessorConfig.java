/*
 * Holds a processor's name and a mutable parameter map of strings, which callers fill through
 * addParameter after construction. Equality and hashing cover both the name and every map entry,
 * so two configs match only when both names and maps are equal.
 */
package com.alibaba.nacos.configserver.server.rule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A processor named in a grouping rule, with its parameters (e.g. "groups").
 */
public class ProcessorConfig implements Serializable {

    private static final long         serialVersionUID = 1L;
    private final String              name;
    private final Map<String, String> parameters = new HashMap<String, String>();

    public ProcessorConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void addParameter(String key, String value) {
        // A repeated key replaces its earlier value.
        parameters.put(key, value);
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof, so equals(null) returns false.
        if (!(obj instanceof ProcessorConfig)) {
            return false;
        }
        ProcessorConfig other = (ProcessorConfig) obj;
        return new EqualsBuilder().append(name, other.name).append(parameters, other.parameters).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).append(parameters).toHashCode();
    }
}
