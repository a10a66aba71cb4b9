/*
 * Gathers configuration property key names as interface constants, which Java makes implicitly
 * public, static and final.
 */
package com.alibaba.nacos.config;

/**
 * Config constants.
 *
 *
 */
public interface ConfigConstants {

    String STANDALONE_MODE = "nacos.standalone";

    String AUTH_ENABLED = "nacos.core.auth.enabled";

    /**
     * Spring Boot reads this key as the embedded Tomcat base directory.
     */
    String LOG_BASEDIR = "server.tomcat.basedir";

    String LOG_ENABLED = "server.tomcat.accesslog.enabled";

}
