package com.alibaba.nacos.plugin.visibility.spi;

/**
 * Result of {@link VisibilityService#validateVisibility}: the access decision.
 */
public class ValidationResult {
    
    private final boolean allowed;
    
    public ValidationResult(boolean allowed) {
        this.allowed = allowed;
    }
    
    public boolean isAllowed() {
        return allowed;
    }
}
