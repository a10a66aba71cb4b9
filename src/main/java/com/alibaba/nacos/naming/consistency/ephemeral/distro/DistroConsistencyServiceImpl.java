/*
 * Wraps each value in a new Datum and keeps it in a concurrent map under the caller's key. get
 * returns the Datum from the last put for that key, or null if nothing was put. A later put
 * replaces the Datum instead of changing it.
 */
package com.alibaba.nacos.naming.consistency.ephemeral.distro;

import com.alibaba.nacos.naming.consistency.ConsistencyService;
import com.alibaba.nacos.naming.consistency.Datum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Keeps the ephemeral data of this server in memory.
 */
@Component("distroConsistencyService")
public class DistroConsistencyServiceImpl implements ConsistencyService {

    private final Map<String, Datum> data = new ConcurrentHashMap<>();

    public void put(String key, Object value) {
        data.put(key, new Datum(value));
    }

    @Override
    public Datum get(String key) {
        return data.get(key);
    }
}
