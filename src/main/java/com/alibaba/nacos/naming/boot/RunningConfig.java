package com.alibaba.nacos.naming.boot;

import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Holds the port of this program's web server once it has started.
 */
@Component
public class RunningConfig implements ApplicationListener<WebServerInitializedEvent> {

    private static volatile int serverPort;

    @Override
    public void onApplicationEvent(WebServerInitializedEvent event) {
        serverPort = event.getWebServer().getPort();
    }

    public static int getServerPort() {
        return serverPort;
    }
}
