package com.alibaba.nacos.naming.push;

import com.alibaba.nacos.naming.core.Service;

import org.springframework.context.ApplicationEvent;

/**
 * Published when the instances of a service change.
 */
public class ServiceChangedEvent extends ApplicationEvent {

    private final Service service;

    public ServiceChangedEvent(Object source, Service service) {
        super(source);
        this.service = service;
    }

    public String getNamespaceId() {
        return service.getNamespaceId();
    }

    /**
     * The full name, group@@name where the service was named so.
     */
    public String getServiceName() {
        return service.getName();
    }

    public String getServiceGroup() {
        return service.getGroupName();
    }
}
