/*
 * Schedules two periodic jobs once all singletons exist: a statistics logger every ten seconds and
 * the connection combing job. MemoryCheckJob reads cumulative counters from RecordCounterHolder.
 * It logs how much each counter changed since the previous run, together with pending counts from
 * the merge listener, the push service and the cluster service. It then stores the current values
 * as the baseline for the next run. The server IP and combing flag are read once here and passed
 * by value, so later changes to ConfigSetting do not reach the combing job already created.
 */
package com.alibaba.nacos.configserver.server.monitor;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorkersManager;
import com.alibaba.nacos.configserver.server.client.ConfigServerClientManager;
import com.alibaba.nacos.configserver.server.client.ServicesDataEventListener;
import com.alibaba.nacos.configserver.server.cluster.ClusterService;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.ConfigInnerTimerServiceManager;
import com.alibaba.nacos.configserver.server.misc.PushDataService;
import com.alibaba.nacos.configserver.server.misc.RecordCounterHolder;
import com.alibaba.nacos.configserver.server.utils.SingletonRepository;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemMonitor implements SmartInitializingSingleton {

    @Autowired
    private ServicesDataEventListener dataMerge;
    @Autowired
    private ConfigServerClientManager clientManager;
    @Autowired
    private PushDataService pushDataService;
    @Autowired
    private ClusterService clusterService;

    public void afterSingletonsInstantiated() {
        long seconds10 = TimeUnit.SECONDS.toMillis(10);
        ConfigInnerTimerServiceManager.scheduleWithFixedDelay(new MemoryCheckJob(), seconds10, seconds10);

        String bindIp = ConfigSetting.serverIp;
        boolean isCombbingConnection = ConfigSetting.isCombbingConnection;
        ConfigInnerTimerServiceManager.scheduleWithFixedDelay(
                new CombbingConnectionJob(clientManager, bindIp, isCombbingConnection),
                CombbingConnectionJob.INITIAL_DELAY, CombbingConnectionJob.INTERVAL);
    }

    public class MemoryCheckJob implements Runnable {
        private final Logger log = LoggerFactory.getLogger(MemoryCheckJob.class);

        /**
         * Baselines from the previous run; each logged figure is the current counter minus these.
         * Because they start at zero, the first report shows the full cumulative values.
         */
        long lastPushCount = 0L;
        long lastPushFailCount = 0L;
        long lastPushEmptyCount = 0L;
        long lastSyncCount = 0L;
        long lastSyncFailCount = 0L;
        long lastRequestProcessCount = 0L;

        @Override
        public void run() {
            try {
                run0();
            } catch (Throwable e) {
                // Any error is logged and swallowed. The baselines are not advanced, so the next
                // successful run reports the combined interval.
                log.error(e.toString(), e);
            }
        }

        private void run0() throws Exception {
            log.info(ClientConnectionWorkersManager.workersStatus());

            // The counters are read once before the report is built, and these same values become
            // the baselines. Increments that arrive while logging therefore fall into the next
            // interval rather than being dropped.
            long pushCount = RecordCounterHolder.getHolder().getPushCount();
            long pushFailCount = RecordCounterHolder.getHolder().getPushFailedCount();
            long pushEmptyCount = RecordCounterHolder.getHolder().getPushEmptyCount();

            long syncCount = RecordCounterHolder.getHolder().getSyncCount();
            long syncFailCount = RecordCounterHolder.getHolder().getSyncFailedCount();
            long requestProcessCount = RecordCounterHolder.getHolder().getProcessRequestCount();

            StringBuilder sb = new StringBuilder();
            sb.append("\ndataMergePending=").append(dataMerge.pendingCount());

            sb.append("\npushPending=").append(pushDataService.getPendingPushTaskCount()).append(", pushDone=")
                    .append(pushCount - lastPushCount).append(", pushFailed=").append(pushFailCount - lastPushFailCount)
                    .append(", pushEmpty=").append(pushEmptyCount - lastPushEmptyCount);

            sb.append("\nsyncPending=").append(clusterService.getPendingSyncTaskCount()).append(", syncDone=")
                    .append(syncCount - lastSyncCount).append(", syncFailed=").append(syncFailCount - lastSyncFailCount);

            // Example: if the request counter went from 1200 to 1500 between runs, this line shows
            // processRequest=300.
            sb.append("\nprocessRequest=").append(requestProcessCount - lastRequestProcessCount);
            sb.append("\npushFlag=" + ConfigSetting.getPushFlag());
            sb.append(", SingletonRepository=").append(SingletonRepository.size());
            sb.append("\n").append(clientManager.getServerStatusDescription());
            log.info(sb.toString());

            // Reached only when everything above succeeded; storing all six together keeps the
            // next run's deltas for the same interval.
            lastPushCount = pushCount;
            lastPushFailCount = pushFailCount;
            lastPushEmptyCount = pushEmptyCount;
            lastSyncCount = syncCount;
            lastSyncFailCount = syncFailCount;
            lastRequestProcessCount = requestProcessCount;
        }
    }
}
