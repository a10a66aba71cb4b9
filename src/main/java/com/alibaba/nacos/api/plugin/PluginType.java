package com.alibaba.nacos.api.plugin;

/**
 * Kinds of plug-in that a {@link PluginProvider} can hand out.
 */
public enum PluginType {
    
    /** Resource visibility plug-ins. */
    VISIBILITY,
}
