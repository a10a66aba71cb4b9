/*
 * An immutable value holding a query's resource type plus the requested page number and page size.
 * The constructor checks no range, so a zero or negative page number or size is passed on exactly
 * as given.
 */
package com.alibaba.nacos.plugin.visibility.model;

/**
 * Context of a visibility query: resource type and pagination.
 */
public class VisibilityQueryContext {
    
    private final String resourceType;
    
    private final int pageNo;
    
    private final int pageSize;
    
    public VisibilityQueryContext(String resourceType, int pageNo, int pageSize) {
        this.resourceType = resourceType;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }
    
    public String getResourceType() {
        return resourceType;
    }
    
    public int getPageNo() {
        return pageNo;
    }
    
    public int getPageSize() {
        return pageSize;
    }
}
