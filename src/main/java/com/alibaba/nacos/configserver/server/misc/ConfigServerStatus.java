/*
 * Process-wide flag that only onShutdown writes, moving it from running to stopping; volatile so
 * every thread calling isRunning sees the change.
 */
package com.alibaba.nacos.configserver.server.misc;

public class ConfigServerStatus {

    private static final int RUNNING = 0;
    private static final int STOPPING = 1;

    private static volatile int status = RUNNING;

    public static void onShutdown() {
        status = STOPPING;
    }

    public static boolean isRunning() {
        return status == RUNNING;
    }
}
