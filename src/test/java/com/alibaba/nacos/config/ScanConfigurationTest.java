/*
 * Starts two annotation-based Spring contexts in turn, each from one configuration class, and
 * checks that each hands out an expected bean; try-with-resources closes the first before the
 * second starts.
 */
package com.alibaba.nacos.config;

import com.alibaba.nacos.naming.core.ServiceManager;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import site.evviren.dframe.depende.DframeDependsConfig;

import static org.junit.jupiter.api.Assertions.assertNotNull;

class ScanConfigurationTest {

    @Test
    void contextsImportingTheConfigurationsStart() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DframeDependsConfig.class)) {
            assertNotNull(context.getBean(DframeDependsConfig.class));
        }
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(NacosAutoConfiguration.class)) {
            assertNotNull(context.getBean(ServiceManager.class));
        }
    }
}
