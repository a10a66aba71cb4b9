/*
 * Starts the Spring Boot server, bringing up components, servlet components and scheduled tasks
 * found anywhere under the com.alibaba.nacos packages.
 */
package com.alibaba.nacos.vipserver.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * The scan base is wider than this class's own package, so beans from sibling packages load too.
 */
@SpringBootApplication(scanBasePackages = "com.alibaba.nacos")
@ServletComponentScan
@EnableScheduling
public class Vipserver {

    public static void main(String[] args) {
        SpringApplication.run(Vipserver.class, args);
    }

}
