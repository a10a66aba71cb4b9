/*
 * Creates and runs the embedded HTTP server on a single daemon thread within the Spring lifecycle.
 * After all singletons exist, the server object is built with the handler and with the bind
 * address and port from ConfigSetting, unless that setting disables the HTTP server. A context
 * refresh or Lifecycle.start then submits it to the one-thread executor, and the isStart flag lets
 * only the first such call submit it. stop delegates to the server, while isRunning always reports
 * true.
 */
package com.alibaba.nacos.configserver.server.http;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.nio.protocol.NHttpRequestHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationListener;
import org.springframework.context.Lifecycle;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * ClassName: ConfigServerHttpLifecycle
 *
 */
@Component
public class ConfigServerHttpLifecycle implements SmartInitializingSingleton, Lifecycle, ApplicationListener<ContextRefreshedEvent> {

    private static final Logger log = LoggerFactory.getLogger(ConfigServerHttpLifecycle.class);

    /**
     * One daemon thread with an unbounded queue; the server Runnable occupies that thread once
     * submitted.
     */
    private final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.HOURS,
            new LinkedBlockingQueue<>(), runnable -> {
        Thread thread = new Thread(runnable);
        thread.setName(this.getClass().getCanonicalName());
        thread.setDaemon(true);
        return thread;
    });
    private ConfigServerHttp configServerHttpServer;

    private NHttpRequestHandler configServerHttpHandler;

    private AtomicBoolean isStart = new AtomicBoolean(false);

    public ConfigServerHttpLifecycle(NHttpRequestHandler configServerHttpHandler) {
        this.configServerHttpHandler = configServerHttpHandler;
    }

    @Override
    public void afterSingletonsInstantiated() {
        if (log.isDebugEnabled()) {
            log.debug("start to initializer the http server module with config server。");
        }
        if (!ConfigSetting.startHttpServer) {
            log.debug("start the http server module is disable。");
            return;
        }

        String bindIp = ConfigSetting.getBindAddress();
        int bindHttpPort = ConfigSetting.httpServerPort;
        configServerHttpServer = new ConfigServerHttp(configServerHttpHandler, bindIp, bindHttpPort);
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        startHttpServer();
    }

    @Override
    public void start() {
        startHttpServer();
    }

    private void startHttpServer() {
        // The server is null when disabled in settings; compareAndSet lets a refresh and a start,
        // whether racing or repeated, submit the server only once.
        if (null != configServerHttpServer && isStart.compareAndSet(false, true)) {
            threadPoolExecutor.execute(configServerHttpServer);
        }
    }

    @Override
    public void stop() {
        // isStart is not reset here, so calling start after stop does not submit the server again.
        if (null != configServerHttpServer) {
            configServerHttpServer.stop();
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

}
