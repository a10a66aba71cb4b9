/*
 * Holds named identity parameters in a HashMap, read back either as raw objects or with a typed
 * fallback value.
 */
package com.alibaba.nacos.plugin.auth.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Identity context holding named parameters.
 **/

public class IdentityContext {
    
    /**
     * setParameter overwrites any earlier value stored under the same key.
     */
    private final Map<String, Object> param = new HashMap<>();
    
    public IdentityContext() {
    }
    
    public Object getParameter(String key) {
        return param.get(key);
    }
    
    public <T> T getParameter(String key, T defaultValue) {
        try {
            T result = (T) param.get(key);
            // An absent key and a key stored with a null value both yield defaultValue.
            if (null == result) {
                return defaultValue;
            }
            return result;
        } catch (ClassCastException exception) {
            return defaultValue;
        }
    }
    
    public void setParameter(String key, Object value) {
        param.put(key, value);
    }
    
}
