/*
 * Tests two VipServerUtil helpers: splitting a name of the form service::namespace into its parts,
 * and filtering services by the SERVICE_TYPE metadata on their instances. The service() helper
 * builds each service through a ServiceManager backed by a DistroConsistencyServiceImpl and
 * registers one instance for each type it is given.
 */
package com.alibaba.nacos.vipserver.server.misc;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.naming.consistency.ephemeral.distro.DistroConsistencyServiceImpl;
import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.Service;
import com.alibaba.nacos.naming.core.ServiceManager;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class VipServerUtilTest {

    /**
     * Events are thrown away; the manager is used only to attach instances to services.
     */
    ServiceManager manager = new ServiceManager(new DistroConsistencyServiceImpl(), event -> { });

    @Test
    void splitsNamespaceAndServiceName() {
        assertEquals("dev", VipServerUtil.getNamespaceId("order::dev"));
        assertEquals("order", VipServerUtil.getServiceName("order::dev"));
        // Without the separator the namespace falls back to public, and the whole text is the
        // service name.
        assertEquals("public", VipServerUtil.getNamespaceId("order"));
        assertEquals("order", VipServerUtil.getServiceName("order"));
    }

    @Test
    void filterServiceTypeKeepsAServiceOnceAtItsFirstMatch() throws NacosException {
        // web has instances typed http, rpc and http again; rpc has one rpc instance; none has one
        // instance with no type at all.
        Service web = service("web", "http", "rpc", "http");
        Service rpc = service("rpc", "rpc");
        Service none = service("none", (String) null);
        List<Service> services = List.of(web, rpc, none);

        // web has two http instances but is listed once, so the filter asks whether any instance
        // matches instead of adding once per instance.
        assertEquals(List.of(web), VipServerUtil.filterServiceType(services, "http"));
        // Results keep the order of the input list: web, then rpc.
        assertEquals(List.of(web, rpc), VipServerUtil.filterServiceType(services, "rpc"));
        // An empty type returns the very same list object, not a filtered copy.
        assertSame(services, VipServerUtil.filterServiceType(services, ""));
    }

    Service service(String name, String... types) throws NacosException {
        Service service = new Service(name);
        service.setNamespaceId("public");
        manager.addOrReplaceService(service);
        // Each instance gets an address ending in its index, so registrations in one service never
        // replace each other; a null type leaves SERVICE_TYPE unset instead of storing null.
        for (int i = 0; i < types.length; i++) {
            Instance instance = new Instance();
            instance.setIp("10.0.0." + i);
            instance.setPort(80);
            if (types[i] != null) {
                instance.getMetadata().put(VipServerUtil.SERVICE_TYPE, types[i]);
            }
            manager.registerInstance("public", name, instance);
        }
        return service;
    }
}
