/*
 * Formats a config server address and appends its properties as a query string, in the order they
 * were inserted.
 */
package com.taobao.config.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Address of a config server as handed to clients: "ip:port", followed by "?key=value&..." when
 * properties are set.
 */
public class ConfigServerURL {

    private final String ip;

    private final int port;

    /**
     * LinkedHashMap keeps the order in which keys were first put. Setting a key again replaces its
     * value but keeps its original place.
     */
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public ConfigServerURL(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(ip).append(':').append(port);
        char separator = '?';
        for (Map.Entry<String, String> e : properties.entrySet()) {
            sb.append(separator).append(e.getKey()).append('=').append(e.getValue());
            separator = '&';
        }
        return sb.toString();
    }
}
