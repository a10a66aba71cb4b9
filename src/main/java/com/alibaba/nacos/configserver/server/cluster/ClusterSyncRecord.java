/*
 * Tracks, per client connection, how many consecutive sync and renew attempts to each peer server
 * have failed, and raises warnings when a run of failures grows too long. Records live in a Guava
 * cache with weak keys and weak values, so an entry can vanish once nothing else holds its
 * connection or its record. Callers get a record through getRecord, then report each outcome with
 * syncFailed/syncSuccess or renewFailed/renewSuccess; a success resets that peer's counter to
 * zero. Reports about a peer missing from the cluster's server list only raise a warning and leave
 * the counters untouched.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorkersManager;
import com.alibaba.nacos.configserver.server.constants.WarningCode;
import com.alibaba.nacos.configserver.server.misc.RecordCounterHolder;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.utils.ConfigWarnings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.taobao.config.server.common.info.ClientConnection;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录 Config 在集群间 Sync 的健康状况
 */
public class ClusterSyncRecord {

    private static final Logger log = LoggerFactory.getLogger(ClusterSyncRecord.class);

    /**
     * Compared with a strict greater-than: failures 1, 2 and 3 in a row are only logged, while the
     * fourth and every later one also raises a warning.
     */
    private static final int MAX_FAIL_COUNT = 3;

    /**
     * Guava weak keys compare by identity, so two distinct ClientConnection objects never share a
     * record even when they are equal.
     */
    private static final Cache<ClientConnection, ClusterSyncRecord> CLIENT_2_RECORD
            = CacheBuilder.newBuilder().weakKeys().weakValues()
            .initialCapacity(ClientConnectionWorkersManager.workersCount())
            .build(new CacheLoader<ClientConnection, ClusterSyncRecord>() {
                @Override
                public ClusterSyncRecord load(ClientConnection key) {
                    return new ClusterSyncRecord();
                }
            });

    /**
     * Consecutive sync failures keyed by peer server IP; a missing key counts as zero.
     */
    private final ConcurrentHashMap<String, Integer> serverIpToSyncFailCount = new ConcurrentHashMap<String, Integer>();

    /**
     * Renew failures are counted in their own map, so a sync success does not clear them.
     */
    private final ConcurrentHashMap<String, Integer> serverIpToRenewFailCount = new ConcurrentHashMap<String, Integer>();

    private ClusterSyncRecord() {
    }

    public static Map<ClientConnection, ClusterSyncRecord> getClient2Record() {
        return Collections.unmodifiableMap(CLIENT_2_RECORD.asMap());
    }

    /**
     * Returns the cached record or creates one through the Callable; if the load throws, the error
     * is logged and warned and null is returned, so callers may receive null.
     */
    public static ClusterSyncRecord getRecord(final ClientConnection client) {
        ClusterSyncRecord record = null;
        try {
            record = CLIENT_2_RECORD.get(client, new Callable<ClusterSyncRecord>() {
                @Override
                public ClusterSyncRecord call() throws Exception {
                    return new ClusterSyncRecord();
                }
            });
            if (null == record) {
                String msg = "google map maker return null value.";
                log.error("########## " + msg);
                ConfigWarnings.warning(WarningCode.MAP_MAKER_ERROR, msg);
            }
        } catch (Exception e) {
            log.error("########## " + e.toString());
            ConfigWarnings.warning(WarningCode.MAP_MAKER_ERROR, e.toString());
        }
        return record;
    }

    public void syncFailed(ClientConnection client, String otherServer, String reason) {
        // 不在服务器列表中的节点，不算失败
        if (isExistServer(otherServer)) {
            Integer failCount = serverIpToSyncFailCount.get(otherServer);
            // 当为 null 时, 从 0 开始计数
            if (null == failCount) {
                failCount = 0;
            }
            // Example: a stored 3 becomes 4 here, which exceeds MAX_FAIL_COUNT and warns with the
            // client's text.
            failCount++;
            if (failCount > MAX_FAIL_COUNT) {
                ConfigWarnings.warning(WarningCode.SYNC_FAILED, client.toString());
            }
            serverIpToSyncFailCount.put(otherServer, failCount);
            log.error("########## sync failed {} times, {} to {}, reason: {}", failCount, client, otherServer, reason);
            // The global counter grows on every counted failure, while the per-peer count is reset
            // by syncSuccess.
            RecordCounterHolder.getHolder().increaseSyncFailedCount();
        }
    }

    public void syncSuccess(ClientConnection client, String otherServer) {
        if (isExistServer(otherServer)) {
            // Reset to 0 rather than removed, so the next failure starts again from 1.
            serverIpToSyncFailCount.put(otherServer, 0);
            RecordCounterHolder.getHolder().increaseSyncCount();
        }
    }

    public void renewFailed(ClientConnection client, String otherServer, String reason) {
        if (isExistServer(otherServer)) {
            Integer renewFailCount = serverIpToRenewFailCount.get(otherServer);
            // 当为 null 时, 从 0 开始计数
            if (null == renewFailCount) {
                renewFailCount = 0;
            }
            renewFailCount++;
            if (renewFailCount > MAX_FAIL_COUNT) {
                ConfigWarnings.warning(WarningCode.CLIENT_INCONSISTENCY, client.toString());
            }
            serverIpToRenewFailCount.put(otherServer, renewFailCount);
            log.error("########## renew failed {} times, {} to {}, reason: {}", renewFailCount, client, otherServer,
                    reason);
        }
    }

    public void renewSuccess(ClientConnection client, String otherServer) {
        if (isExistServer(otherServer)) {
            serverIpToRenewFailCount.put(otherServer, 0);
            log.debug("renew ok. {} to {}", client, otherServer);
        }
    }

    /**
     * An IP that is not in the peer list is logged with a stack trace to show the caller and
     * warned as SYNC_FAILED, even when it comes from a renew report.
     */
    private boolean isExistServer(String otherServer) {
        if (!ServiceHolder.getClusterService().getServerlistWithoutMe().contains(otherServer)) {
            String msg = "serverIp not found: " + otherServer;
            log.error("########## " + msg, new Exception());
            ConfigWarnings.warning(WarningCode.SYNC_FAILED, msg);
            return false;
        }
        return true;
    }

}
