/*
 * Periodically closes client connections whose remote address matches the configured whitelist
 * pattern but lies outside this server's machine room. The machine room is taken as the first two
 * dot-separated parts of the bind IP. MemMonitor schedules the job after a ten-minute delay and
 * then every ten seconds. Each run closes at most ten connections and does nothing when the
 * combing flag is false.
 */
package com.alibaba.nacos.configserver.server.monitor;

import com.alibaba.nacos.configserver.server.client.ConfigServerClientManager;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.taobao.remoting.Connection;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombbingConnectionJob implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(CombbingConnectionJob.class);

    public static final long INITIAL_DELAY = TimeUnit.MINUTES.toMillis(10);
    public static final long INTERVAL = TimeUnit.SECONDS.toMillis(10);
    public static final String FILTER_NATIVE_PATTERN = "*";

    private final ConfigServerClientManager clientManager;
    private String bindIp;
    private boolean isCombbingConnection;
    /**
     * Static and filled only by the first instance, so later instances keep the first whitelist
     * and prefix even with another bind IP.
     */
    private static Pattern WHITE_LIST_PATTERN;
    private static String MACHINE_ROOM_ID;

    public CombbingConnectionJob(ConfigServerClientManager clientManager, String bindIp, boolean isCombbingConnection) {
        super();
        this.clientManager = clientManager;
        this.bindIp = bindIp;
        this.isCombbingConnection = isCombbingConnection;
        init();
    }

    private void init() {
        if (WHITE_LIST_PATTERN == null) {
            WHITE_LIST_PATTERN = Pattern.compile(ConfigSetting.COMBBING_WHITELIST);
        }
        if (MACHINE_ROOM_ID == null) {
            String[] token = bindIp.split("\\.");
            MACHINE_ROOM_ID = token[0] + "." + token[1] + ".";
        }
    }

    @Override
    public void run() {

        if (!isCombbingConnection) {
            log.info("do not need combbing.");
            return;
        }

        log.info("start combbing...");
        int closeCount = 0;
        try {
            for (Connection conn : clientManager.filterNativeConnectionAnother(FILTER_NATIVE_PATTERN)) {
                String clientIP = conn.getRemoteAddress();
                // Only addresses that match the whitelist and fall outside the room prefix are
                // dropped.
                if (isInCombbingWhitelist(clientIP) && !clientIP.startsWith(MACHINE_ROOM_ID)) {
                    conn.close("Not in same machine room");
                    log.info("[dropConn] " + conn);
                    closeCount++;

                    // Caps closes at ten per run, so a large imbalance is spread over later
                    // ten-second runs.
                    if (closeCount >= 10) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            log.info("combbing finished, count={}", closeCount);
        }
    }

    private static boolean isInCombbingWhitelist(String remoteIP) {
        // matches requires the whole address string to fit the pattern, not just a part of it.
        return WHITE_LIST_PATTERN.matcher(remoteIP).matches();
    }

}
