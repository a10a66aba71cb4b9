/*
 * Starts the full Vipserver Spring application on a random port. It then checks that the
 * ServiceManager and ServerListManager beans exist, that the bean named distroConsistencyService
 * is a DistroConsistencyServiceImpl, and that RunningConfig reports the port the embedded server
 * actually bound.
 */
package com.alibaba.nacos.vipserver.server;

import com.alibaba.nacos.naming.boot.RunningConfig;
import com.alibaba.nacos.naming.cluster.ServerListManager;
import com.alibaba.nacos.naming.consistency.ephemeral.distro.DistroConsistencyServiceImpl;
import com.alibaba.nacos.naming.core.ServiceManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

@SpringBootTest(classes = Vipserver.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class VipserverTest {

    @Autowired
    ApplicationContext context;

    /**
     * Filled in with the port picked at startup; RANDOM_PORT keeps the test off any fixed port.
     */
    @LocalServerPort
    int port;

    @Test
    void startsWithTheRegistryBeans() {
        assertNotNull(context.getBean(ServiceManager.class));
        assertNotNull(context.getBean(ServerListManager.class));
        assertInstanceOf(DistroConsistencyServiceImpl.class, context.getBean("distroConsistencyService"));
        // RunningConfig must carry the port bound at startup; ServerListManagerTest uses that same
        // value as the port of a member listed without one.
        assertEquals(port, RunningConfig.getServerPort());
    }
}
