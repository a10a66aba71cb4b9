/*
 * Gathers cleanup callbacks for JVM shutdown: loading the class installs the JVM hook, register
 * appends hooks to one static list shared by all callers, and at exit the hook walks that list and
 * logs each failure so the later callbacks still run.
 */
package com.alibaba.nacos.configserver.server.misc;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownHookHub {
    private static final Logger log = LoggerFactory.getLogger(ShutdownHookHub.class);
    private static List<ShutdownHook> callbacks = new ArrayList<ShutdownHook>();

    static {
        // A single JVM hook runs all callbacks on one thread, in the order they were registered.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                callback();
            }
        });
    }

    private static final void callback() {
        for (ShutdownHook callback : callbacks) {
            try {
                // Catching Throwable for each callback means one failing hook cannot stop the ones
                // registered after it.
                callback.call();
            } catch (Throwable e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public static final void register(ShutdownHook hook) {
        // A null hook is ignored.
        if (null != hook) {
            callbacks.add(hook);
            log.info("[Shutdown Hook] " + hook.getSummary() +" has registered.");
        }
    }

    public interface ShutdownHook {
        public String getSummary();

        public void call();
    }
}
