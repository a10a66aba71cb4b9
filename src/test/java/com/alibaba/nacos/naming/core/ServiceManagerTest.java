/*
 * Exercises the lookups of ServiceManager, together with instance registration and removal,
 * against a real DistroConsistencyServiceImpl, and records every published event in a list. Each
 * test starts from the one service added in addService. view() reads the instance list back out of
 * the distro store, so a test can compare what the Service holds with what was stored. Several
 * instances share one address and port, so they are told apart by an originalHostId metadata tag
 * that hosts() reads back.
 */
package com.alibaba.nacos.naming.core;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.naming.consistency.KeyBuilder;
import com.alibaba.nacos.naming.consistency.ephemeral.distro.DistroConsistencyServiceImpl;
import com.alibaba.nacos.naming.push.ServiceChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServiceManagerTest {

    static final String NS = "public";

    static final String NAME = "DEFAULT_GROUP@@order";

    DistroConsistencyServiceImpl distro = new DistroConsistencyServiceImpl();

    List<ServiceChangedEvent> events = new ArrayList<>();

    /**
     * The publisher casts every event, so anything other than a ServiceChangedEvent would fail the
     * test with a ClassCastException.
     */
    ServiceManager manager = new ServiceManager(distro, event -> events.add((ServiceChangedEvent) event));

    Service service;

    @BeforeEach
    void addService() throws NacosException {
        // The name carries the group prefix joined with @@, and the group is also set on its own;
        // the event check later expects that group back.
        service = new Service(NAME);
        service.setNamespaceId(NS);
        service.setGroupName("DEFAULT_GROUP");
        manager.addOrReplaceService(service);
    }

    /**
     * Builds an instance in the DEFAULT cluster. The host tag lets a test see which registration
     * survived when two share an address and port.
     */
    static Instance instance(String ip, int port, String host) {
        Instance instance = new Instance();
        instance.setIp(ip);
        instance.setPort(port);
        instance.setClusterName("DEFAULT");
        instance.getMetadata().put("originalHostId", host);
        return instance;
    }

    List<Instance> view() throws NacosException {
        // Uses the key built for this namespace and service with the ephemeral flag set to true; a
        // stored value other than Instances would fail with a ClassCastException.
        return ((Instances) distro.get(KeyBuilder.buildInstanceListKey(NS, NAME, true)).value).getInstanceList();
    }

    @Test
    void lookups() {
        assertSame(service, manager.getService(NS, NAME));
        assertTrue(manager.containService(NS, NAME));
        // An unknown namespace gives an empty map rather than null, and a lookup by name in it
        // gives null.
        assertTrue(manager.getServiceMap("absent").isEmpty());
        assertNull(manager.getService("absent", NAME));
    }

    @Test
    void registerReplacesTheSameAddressAndFiresAnEvent() throws NacosException {
        manager.registerInstance(NS, NAME, instance("10.0.0.1", 80, "a"));
        manager.registerInstance(NS, NAME, instance("10.0.0.2", 80, "b"));
        // Same address and port as the first call, so it replaces that entry: the tags read b then
        // c, not a, b, c, which means the replacement moves to the end.
        manager.registerInstance(NS, NAME, instance("10.0.0.1", 80, "c"));

        assertEquals(List.of("b", "c"), hosts(service.allIPs(true)));
        // The no-argument allIPs() and the stored list must agree in both content and order.
        assertEquals(hosts(service.allIPs()), hosts(view()));
        // One event per registration, the replacing one included.
        assertEquals(3, events.size());
        ServiceChangedEvent event = events.get(2);
        assertEquals(NS, event.getNamespaceId());
        assertEquals(NAME, event.getServiceName());
        assertEquals("DEFAULT_GROUP", event.getServiceGroup());
    }

    @Test
    void bothRemoveFormsRemoveTheMatches() throws NacosException {
        manager.registerInstance(NS, NAME, instance("10.0.0.1", 80, "a"));
        manager.registerInstance(NS, NAME, instance("10.0.0.2", 80, "b"));
        manager.registerInstance(NS, NAME, instance("10.0.0.3", 80, "c"));

        // Removal matches on address and port and ignores the tag, so tag x removes the entry
        // tagged a.
        manager.removeInstance(NS, NAME, true, instance("10.0.0.1", 80, "x"));
        assertEquals(List.of("b", "c"), hosts(view()));
        // The varargs form removes each exact address-and-port match; the port-81 instance matches
        // nothing and is passed over without an error.
        manager.removeInstance(NS, NAME, true, service, instance("10.0.0.3", 80, "y"), instance("10.0.0.3", 81, "z"));
        assertEquals(List.of("b"), hosts(view()));
        // Three registrations plus two removal calls make five events: one per call, not one per
        // instance removed.
        assertEquals(5, events.size());
    }

    @Test
    void anUnknownServiceIsRefused() {
        // An unknown service name, and a known name in another namespace, both throw before any
        // event is published.
        assertThrows(NacosException.class, () -> manager.registerInstance(NS, "absent", instance("10.0.0.1", 80, "a")));
        assertThrows(NacosException.class, () -> manager.removeInstance("DEFAULT_TENANT", NAME, true, instance("10.0.0.1", 80, "a")));
        assertTrue(events.isEmpty());
    }

    static List<String> hosts(List<Instance> instances) {
        List<String> hosts = new ArrayList<>();
        instances.forEach(instance -> hosts.add(instance.getMetadata().get("originalHostId")));
        return hosts;
    }
}
