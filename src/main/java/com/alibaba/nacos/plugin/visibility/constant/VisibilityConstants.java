/*
 * Defines the scope names and the one-letter read and write action codes used by visibility
 * checks.
 */
package com.alibaba.nacos.plugin.visibility.constant;

/**
 * Visibility plugin constants.
 */
public class VisibilityConstants {
    
    public static final String SCOPE_PUBLIC = "PUBLIC";
    
    public static final String SCOPE_PRIVATE = "PRIVATE";
    
    public static final String ACTION_READ = "r";
    
    public static final String ACTION_WRITE = "w";
    
    /**
     * The private constructor blocks instantiation.
     */
    private VisibilityConstants() {
    }
}
