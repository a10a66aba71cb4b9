package com.alibaba.nacos.plugin.visibility.model;

/**
 * The resource being accessed: its name, its scope (one of the {@code SCOPE_*} constants of
 * {@link com.alibaba.nacos.plugin.visibility.constant.VisibilityConstants}) and its owner.
 */
public class VisibilityResource {
    
    private final String name;
    
    private final String scope;
    
    private final String owner;
    
    public VisibilityResource(String name, String scope, String owner) {
        this.name = name;
        this.scope = scope;
        this.owner = owner;
    }
    
    public String getName() {
        return name;
    }
    
    public String getScope() {
        return scope;
    }
    
    public String getOwner() {
        return owner;
    }
}
