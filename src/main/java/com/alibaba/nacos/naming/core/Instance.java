/*
 * A mutable bean for one registered address. Its ip, port and cluster identify it, while its
 * weight, flags and metadata describe it. ServiceManager uses sameAddress to find the entry to
 * replace or remove. Service builds its checksum from generateInstanceId, and validate checks the
 * address fields and the weight.
 */
package com.alibaba.nacos.naming.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * One address of a service, with its metadata. Instances are never expired by heartbeat.
 */
public class Instance {

    private String instanceId;

    private String ip;

    private int port;

    /**
     * Defaults to 1.0 when no weight is set.
     */
    private double weight = 1.0D;

    private String clusterName;

    private String serviceName;

    private String tenant;

    private boolean healthy = true;

    private boolean enabled = true;

    /**
     * ServiceManager uses this flag to choose the ephemeral or persistent list and key the
     * instance is stored under.
     */
    private boolean ephemeral = true;

    private boolean marked;

    private long lastBeat;

    /**
     * getMetadata returns this map itself and setMetadata stores the map it is given, so changes
     * the caller makes later show up in this instance.
     */
    private Map<String, String> metadata = new HashMap<>();

    public String generateInstanceId() {
        return ip + "#" + port + "#" + clusterName + "#" + serviceName;
    }

    /**
     * An instance needs an ip, a port from 0 to 65535 and a weight of at least 0.
     */
    public boolean validate() {
        // isNotBlank rejects a null, empty or whitespace-only ip. A NaN weight fails weight >= 0,
        // so it is rejected too.
        return StringUtils.isNotBlank(ip) && port >= 0 && port <= 65535 && weight >= 0;
    }

    /**
     * The same address: ip, port and cluster are equal.
     */
    boolean sameAddress(Instance other) {
        // serviceName, weight and metadata are not compared, so entries that differ only in those
        // count as the same address. StringUtils.equals treats two nulls as equal.
        return port == other.port && StringUtils.equals(ip, other.ip)
            && StringUtils.equals(clusterName, other.clusterName);
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void setHealthy(boolean healthy) {
        this.healthy = healthy;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEphemeral() {
        return ephemeral;
    }

    public void setEphemeral(boolean ephemeral) {
        this.ephemeral = ephemeral;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setLastBeat(long lastBeat) {
        this.lastBeat = lastBeat;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        // Prints "null" before the "@" when setInstanceId was never called.
        return instanceId + "@" + ip + ":" + port + "/" + clusterName + " " + metadata;
    }
}
