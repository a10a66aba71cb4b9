/*
 * Keeps a single eagerly built instance, whose private constructor loads and initialises each
 * plugin and fills a name-keyed map that getAllPlugins returns directly.
 */
package com.alibaba.nacos.plugin.visibility.spi;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * Loads every {@link VisibilityService} on the classpath once, initialises it and keeps it under
 * its {@link VisibilityService#getVisibilityServiceName()}.
 */
public class VisibilityPluginManager {
    
    /**
     * Built during class initialisation, so plugins are loaded the first time the class is
     * initialised. An exception thrown from a plugin's init makes that initialisation fail.
     */
    private static final VisibilityPluginManager INSTANCE = new VisibilityPluginManager();
    
    private final Map<String, VisibilityService> plugins = new HashMap<>();
    
    private VisibilityPluginManager() {
        Properties props = new Properties();
        // Each plugin's init gets a copy of the system properties taken at this moment. Changes a
        // plugin makes to the copy do not reach System, and later system property changes are not
        // seen.
        props.putAll(System.getProperties());
        for (VisibilityService service : ServiceLoader.load(VisibilityService.class)) {
            service.init(props);
            // If two plugins report the same name, the one the ServiceLoader returns later
            // replaces the earlier in the map, although both have been initialised.
            plugins.put(service.getVisibilityServiceName(), service);
        }
    }
    
    public static VisibilityPluginManager getInstance() {
        return INSTANCE;
    }
    
    public Map<String, VisibilityService> getAllPlugins() {
        // Returns the internal HashMap itself, not a copy.
        return plugins;
    }
}
