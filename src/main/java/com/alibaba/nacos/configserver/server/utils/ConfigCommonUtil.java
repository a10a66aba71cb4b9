/*
 * Static helpers shared across the config server: one cached thread pool, null-tolerant
 * array-to-string conversion and emptiness checks, host-id building and splitting, and random UUID
 * strings. generateHostId builds an id as remote address, colon, remote port, and getIp cuts such
 * an id back at its first colon.
 */
package com.alibaba.nacos.configserver.server.utils;

import com.taobao.remoting.Connection;
import com.taobao.remoting.util.NamedThreadFactory;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small helpers shared by the config server, and its common thread pool.
 */
public class ConfigCommonUtil {

    /**
     * Runs long-lived jobs such as the weighting-rule writer; it grows as jobs come.
     */
    private static final ExecutorService CONFIG_SERVER_TP = Executors.newCachedThreadPool(
            new NamedThreadFactory("ConfigServer-TP", true));

    public static ExecutorService getConfigServerTP() {
        return CONFIG_SERVER_TP;
    }

    public static String[] convertToString(Object[] objects) {
        if (null == objects) {
            return null;
        }
        String[] result = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Null elements stay null instead of becoming the text "null", so the result keeps the
            // input's length and null positions.
            result[i] = null == objects[i] ? null : objects[i].toString();
        }
        return result;
    }

    /**
     * The IP of a host id "ip:port".
     */
    public static String getIp(String hostId) {
        // With no colon the whole id is returned; a null hostId throws NullPointerException.
        int idx = hostId.indexOf(':');
        return idx >= 0 ? hostId.substring(0, idx) : hostId;
    }

    public static String generateHostId(Connection conn) {
        return conn.getRemoteAddress() + ":" + conn.getRemotePort();
    }

    public static boolean isEmpty(Collection<?> c) {
        return null == c || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return null != m && !m.isEmpty();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
