package com.alibaba.nacos.plugin.visibility.spi;

import com.alibaba.nacos.api.plugin.PluginProvider;
import com.alibaba.nacos.api.plugin.PluginType;

import java.util.Map;

/**
 * Provider for visibility extension points.
 *
 * <p>Supports multiple service including AI extension(e.g., Skill, Agent).
 */
public class VisibilityPluginProvider implements PluginProvider<VisibilityService> {
    
    @Override
    public PluginType getPluginType() {
        return PluginType.VISIBILITY;
    }
    
    @Override
    public Map<String, VisibilityService> getAllPlugins() {
        // Plugins come from the VisibilityPluginManager singleton; this provider keeps no map of
        // its own.
        return VisibilityPluginManager.getInstance().getAllPlugins();
    }
}
