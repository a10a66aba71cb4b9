/*
 * Starts the Spring Boot application, scanning beans under com.alibaba.nacos, registering
 * servlet-annotated components and enabling scheduled tasks, so shared controllers get wired in.
 */
package com.alibaba.nacos.diamond.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = "com.alibaba.nacos")
@ServletComponentScan
@EnableScheduling
public class Diamond {
    public static void main( String[] args ) {
        SpringApplication.run(Diamond.class, args);
    }
}
