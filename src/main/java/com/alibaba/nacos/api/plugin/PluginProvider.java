package com.alibaba.nacos.api.plugin;

import java.util.Map;

/**
 * Hands out the plug-ins of one {@link PluginType}; a host finds providers through
 * {@link java.util.ServiceLoader}.
 *
 * @param <T> the plug-in interface
 */
public interface PluginProvider<T> {
    
    /**
     * Type of the plug-ins this provider hands out.
     *
     * @return plug-in type
     */
    PluginType getPluginType();
    
    /**
     * All plug-ins of this provider, keyed by plug-in name.
     *
     * @return plug-ins by name
     */
    Map<String, T> getAllPlugins();
}
