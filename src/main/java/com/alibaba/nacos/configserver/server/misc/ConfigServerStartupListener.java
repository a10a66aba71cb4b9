/*
 * Ties config server startup and shutdown to the Spring lifecycle. When Spring supplies the
 * context it is published through ServiceHolder; on context refresh, startup registers a hook with
 * ShutdownHookHub and logs, catching any failure. The hook marks the server as stopping, stops the
 * config server thread pool and the IO pool, stops the config server's listener and closes its
 * connections, then stops the cluster and config servers. destroy is a separate path that stops
 * the pool and both factories directly.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.alibaba.nacos.configserver.server.client.ConfigServerConnectionFactory;
import com.alibaba.nacos.configserver.server.cluster.ClusterServerConnectionFactory;
import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.taobao.remoting.Connection;
import com.taobao.remoting.impl.DefaultConnectionFactory;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class ConfigServerStartupListener implements ApplicationListener<ContextRefreshedEvent>, ApplicationContextAware{

    private static final Logger logger = LoggerFactory.getLogger(ConfigServerStartupListener.class);
    @Autowired
    private ClusterServerConnectionFactory clusterServerConnectionFactory;
    @Autowired
    private ConfigServerConnectionFactory configServerConnectionFactory;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        try {
            logger.info(String.format("startup nacos config server at %s", new Date().toString()));
            startup();
            logger.info(String.format("end to startup nacos config server at %s", new Date().toString()));
        } catch (Exception e) {
            logger.error("config server startup cause an exception", e);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Aware callbacks run while beans are created, before the refresh event, so ServiceHolder
        // lookups work by the time startup runs.
        ServiceHolder.registerApplicationContext(applicationContext);
    }

    public void startup() throws Exception {
        // Only registers the hook; the stop work runs later, when ShutdownHookHub invokes call().
        ShutdownHookHub.register(new ShutdownHookHub.ShutdownHook() {

            @Override
            public String getSummary() {
                return "Config server's shutdown hook";
            }

            @Override
            public void call() {
                shutdownOperation();
            }
        });
    }

    private void shutdownOperation() {
        // Set first so that ConfigServerStatus.isRunning already returns false before the pools
        // and servers go down.
        ConfigServerStatus.onShutdown();
        shutdownThreadPool();
        // An error in any stop step is caught so the final log lines still print; it skips the
        // remaining stop calls in this try.
        try {
            //1. release the port occupied by ServerSocket
            stopNormalServer();

            //2. stop the cluster server and the config server
            clusterServerConnectionFactory.getServer().stop();
            configServerConnectionFactory.getServer().stop();

        } catch (Throwable e) {
            logger.error("Error occurs during stop server.", e);
        }

        finally {
            logger.warn("Server has shut down, Time: " + new Date());
            logger.warn("Free Heap Size:" + Runtime.getRuntime().freeMemory());
        }
    }

    /**
     * close all user-connection 
     */
    private void stopNormalServer() {
        // The snapshot is taken before the server stops, so the connections can still be listed
        // and then closed after the port is released.
        List<Connection> conns = this.configServerConnectionFactory.getServer().allConnectionSnapshot();
        //first stop listening on the port, then close the connections
        try {
            configServerConnectionFactory.stop();
        } catch (Exception e) {
        	logger.error(e.getMessage(),e);
        }
        //close all client-connections
        int count = 0;
        // E.g. with 250 connections the progress line is logged after the 100th and the 200th
        // close.
        for (Connection conn : conns) {
            conn.close("server exit");
            count++;
            if (count % 100 == 0) {
                logger.info("Have a rest every 100 connections closed...");
            }
        }
    }
    
    private void shutdownThreadPool() {
        shutdownThreadPool0((ThreadPoolExecutor) ConfigCommonUtil.getConfigServerTP(),"CS线程池");
        //IO线程池通过反射取得
        try {
        	// The IO pool is a private static field of DefaultConnectionFactory, so it is read by
        	// reflection with a null receiver, as static fields require; a missing field or failed
        	// access is logged and the pool is left running.
        	Field f = DefaultConnectionFactory.class.getDeclaredField("IO_THREAD_POOL");
            f.setAccessible(true);
            ThreadPoolExecutor ioExecutor = (ThreadPoolExecutor) f.get(null);
            shutdownThreadPool0(ioExecutor,"IO线程池");
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
    }
    
    private void shutdownThreadPool0(ThreadPoolExecutor tp,String name){
        // A pool with no threads is skipped; otherwise shutdownNow interrupts running tasks and
        // drops queued ones, and a fixed one-second sleep gives them time to end without waiting
        // for termination.
        if (tp.getPoolSize() > 0) {
            tp.shutdownNow();
            try {
            	System.out.println("等待"+name+"退出...");
                Thread.sleep(1000);
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    /**
     * Stops the pool and both factories without going through the hook; synchronized so that
     * concurrent calls run one at a time.
     */
    public synchronized void destroy() throws Exception {
        ConfigCommonUtil.getConfigServerTP().shutdownNow();
        configServerConnectionFactory.stop();
        clusterServerConnectionFactory.stop();
    }
}
