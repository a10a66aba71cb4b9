package com.alibaba.nacos.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Config auto configuration.
 *
 *
 */
@ComponentScan(basePackages = "com.alibaba.nacos")
@Configuration
public class NacosAutoConfiguration {
}
