/*
 * Rate-limits monitor log warnings: each warning code is logged at most once per five minutes, and
 * calls inside that window are dropped.
 */
package com.alibaba.nacos.configserver.server.utils;

import com.alibaba.nacos.configserver.server.constants.WarningCode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigWarnings {

    private static final Logger log = LoggerFactory.getLogger("MonitorLog");

    private static final String DATA_EMPTY_LOG_PREFIX = "PushEmptyData:";

    /**
     * Last logged time per code; a plain HashMap, guarded by the synchronized warning method.
     */
    private static final Map<WarningCode, Long> HISTORY = new HashMap<WarningCode, Long>();

    public static synchronized void warning(WarningCode wc, String msg) {
        Long lastWarnTime = HISTORY.get(wc);
        long now = System.currentTimeMillis();
        // More than 300000 ms must pass: after a log at t, a call at t+300000 is dropped and one
        // at t+300001 is logged; dropped calls do not reset the timer.
        if (null == lastWarnTime || (now - lastWarnTime) > TimeUnit.MINUTES.toMillis(5)) {
            log.info(DATA_EMPTY_LOG_PREFIX + wc.getCode() + " " + msg);
            HISTORY.put(wc, now);
        }
    }
}
