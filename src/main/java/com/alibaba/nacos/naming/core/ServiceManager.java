/*
 * Keeps services in a two-level concurrent map, from namespace id to service name, and applies
 * instance registration and removal to the looked-up Service. Each change runs under that
 * Service's monitor. It edits the instance list and then writes a fresh Instances snapshot of the
 * ephemeral or persistent part to DistroConsistencyServiceImpl, under the key KeyBuilder builds.
 * The ServiceChangedEvent is published after the lock is released. A service must first be added
 * through addOrReplaceService, or registering and removing throw NacosException.
 */
package com.alibaba.nacos.naming.core;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.naming.consistency.KeyBuilder;
import com.alibaba.nacos.naming.consistency.ephemeral.distro.DistroConsistencyServiceImpl;
import com.alibaba.nacos.naming.push.ServiceChangedEvent;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * The registry: namespace, then service name, to Service, in memory. After each instance change
 * the service's list is stored in the consistency service and a ServiceChangedEvent is published.
 */
@Component
public class ServiceManager {

    /**
     * A namespace's inner map is created the first time a service is added to it and is never
     * removed here.
     */
    private final Map<String, Map<String, Service>> serviceMap = new ConcurrentHashMap<>();

    private final DistroConsistencyServiceImpl consistencyService;

    private final ApplicationEventPublisher publisher;

    public ServiceManager(DistroConsistencyServiceImpl consistencyService, ApplicationEventPublisher publisher) {
        this.consistencyService = consistencyService;
        this.publisher = publisher;
    }

    public Service getService(String namespaceId, String serviceName) {
        // An unknown namespace gives the empty map, so the result is null there too.
        return getServiceMap(namespaceId).get(serviceName);
    }

    public boolean containService(String namespaceId, String serviceName) {
        return getService(namespaceId, serviceName) != null;
    }

    /**
     * The services of a namespace by name; empty, never null, for an unknown namespace.
     */
    public Map<String, Service> getServiceMap(String namespaceId) {
        Map<String, Service> services = serviceMap.get(namespaceId);
        // For a known namespace this returns the live inner map. For an unknown one it returns an
        // immutable empty map, which throws if the caller tries to put into it.
        return services == null ? Collections.emptyMap() : services;
    }

    public void addOrReplaceService(Service service) throws NacosException {
        // computeIfAbsent creates the namespace map atomically, so two concurrent adds to a new
        // namespace share one inner map. A second service with the same name replaces the first,
        // along with its instances. A null namespace id or name makes ConcurrentHashMap throw
        // NullPointerException.
        serviceMap.computeIfAbsent(service.getNamespaceId(), ns -> new ConcurrentHashMap<>())
            .put(service.getName(), service);
    }

    /**
     * Adds the instance, replacing one with the same ip, port and cluster.
     */
    public void registerInstance(String namespaceId, String serviceName, Instance instance) throws NacosException {
        Service service = findService(namespaceId, serviceName);
        synchronized (service) {
            service.instances.removeIf(instance::sameAddress);
            service.instances.add(instance);
            // Only the list matching the new instance's ephemeral flag is written back.
            store(service, instance.isEphemeral());
        }
        // Published outside the synchronized block, so event listeners run without holding the
        // Service monitor.
        publisher.publishEvent(new ServiceChangedEvent(this, service));
    }

    public void removeInstance(String namespaceId, String serviceName, boolean ephemeral, Instance... ips)
        throws NacosException {
        removeInstance(namespaceId, serviceName, ephemeral, findService(namespaceId, serviceName), ips);
    }

    /**
     * Removes the instances with the same ip, port and cluster as the given ones.
     */
    public void removeInstance(String namespaceId, String serviceName, boolean ephemeral, Service service,
        Instance... ips) throws NacosException {
        synchronized (service) {
            // Only the ip, port and cluster of each given instance matter. A given instance with
            // no match changes nothing, yet the list is still stored and the event is still
            // published. The ephemeral argument, not the instances' own flags, decides which list
            // is stored.
            for (Instance ip : ips) {
                service.instances.removeIf(ip::sameAddress);
            }
            store(service, ephemeral);
        }
        publisher.publishEvent(new ServiceChangedEvent(this, service));
    }

    private Service findService(String namespaceId, String serviceName) throws NacosException {
        Service service = getService(namespaceId, serviceName);
        if (service == null) {
            throw new NacosException("service not found, namespace: " + namespaceId + ", service: " + serviceName);
        }
        return service;
    }

    private void store(Service service, boolean ephemeral) {
        // For namespace "public", service "svc" and ephemeral true, the key is
        // "ephemeral.iplist.public##svc". The value wraps a filtered copy, so later list edits do
        // not reach it, though the Instance objects are shared.
        consistencyService.put(KeyBuilder.buildInstanceListKey(service.getNamespaceId(), service.getName(), ephemeral),
            new Instances(service.allIPs(ephemeral)));
    }
}
