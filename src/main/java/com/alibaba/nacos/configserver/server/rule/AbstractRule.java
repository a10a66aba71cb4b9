package com.alibaba.nacos.configserver.server.rule;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * abstract rule
 */
public abstract class AbstractRule implements Serializable {
    private static final long serialVersionUID = 1L;
    protected final String   id;

    /**
     * Rejects a null, empty or whitespace-only name, so every rule always has a non-blank id.
     */
    public AbstractRule(String name) {
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("AbstractRule name is empty.");
        }
        this.id = name;
    }

    /**
     * Getter method for property <tt>id</tt>.
     * 
     * @return property value of id
     */
    public String getId() {
        return id;
    }
}
