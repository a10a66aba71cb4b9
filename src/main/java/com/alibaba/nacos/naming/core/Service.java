/*
 * Holds a service's identity and settings plus its instance list. ServiceManager, in the same
 * package, edits that list directly while holding this Service's monitor. Readers get copies:
 * allIPs returns every instance, and the overload returns only those with the given ephemeral
 * flag, so callers can change the result without touching the service. recalculateChecksum turns
 * the name and the current instance ids into an MD5 hex string.
 */
package com.alibaba.nacos.naming.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.DigestUtils;

/**
 * A named service in a namespace and the instances registered under it. ServiceManager changes
 * the instances.
 */
public class Service {

    private final String name;

    private String namespaceId;

    private String groupName;

    private float protectThreshold;

    private boolean enabled = true;

    private long lastModifiedMillis;

    private String checksum;

    private Map<String, String> metadata = new HashMap<>();

    /**
     * This list is copy-on-write, so allIPs and recalculateChecksum can iterate without a lock and
     * still see one consistent snapshot while ServiceManager replaces entries.
     */
    final List<Instance> instances = new CopyOnWriteArrayList<>();

    public Service(String name) {
        this.name = name;
    }

    /**
     * Every instance, ephemeral or not.
     */
    public List<Instance> allIPs() {
        // The copied list is new, but the Instance objects in it are the same ones the service
        // holds.
        return new ArrayList<>(instances);
    }

    /**
     * With A ephemeral and B persistent, allIPs(true) returns [A] and allIPs(false) returns [B].
     */
    public List<Instance> allIPs(boolean ephemeral) {
        List<Instance> result = new ArrayList<>();
        for (Instance instance : instances) {
            if (instance.isEphemeral() == ephemeral) {
                result.add(instance);
            }
        }
        return result;
    }

    /**
     * An MD5 over the name and the instances' ids.
     */
    public void recalculateChecksum() {
        StringBuilder sb = new StringBuilder(name);
        for (Instance instance : instances) {
            sb.append(',').append(instance.generateInstanceId());
        }
        checksum = DigestUtils.md5DigestAsHex(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A service needs a name.
     */
    public void validate() {
        // isBlank covers null, empty and whitespace-only names.
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("service name is blank");
        }
    }

    public String getName() {
        return name;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setProtectThreshold(float protectThreshold) {
        this.protectThreshold = protectThreshold;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLastModifiedMillis(long lastModifiedMillis) {
        this.lastModifiedMillis = lastModifiedMillis;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
