/*
 * Polls cluster.conf on a fixed delay, and when the lines differ from the last ones read it turns
 * each line into a Server and hands the whole new list to every registered listener. Listeners
 * registered through listen sit in a copy-on-write list, so a listener added during a notification
 * does not disturb the loop in progress. refresh is synchronized, so a scheduled run and a direct
 * call never interleave their compare-and-replace of members.
 */
package com.alibaba.nacos.naming.cluster;

import com.alibaba.nacos.core.utils.SystemUtils;
import com.alibaba.nacos.naming.boot.RunningConfig;
import com.alibaba.nacos.naming.cluster.servers.Server;
import com.alibaba.nacos.naming.cluster.servers.ServerChangeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Reads the cluster members from cluster.conf every 5 s and tells each listener when they change.
 * A line without a port means this program's web port.
 */
@Component
public class ServerListManager {

    private static final Logger log = LoggerFactory.getLogger(ServerListManager.class);

    private final List<ServerChangeListener> listeners = new CopyOnWriteArrayList<>();

    private List<String> members = new ArrayList<>();

    public void listen(ServerChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * With fixedDelay, each run starts 5000 ms after the previous run has finished.
     */
    @Scheduled(fixedDelay = 5000)
    public synchronized void refresh() {
        List<String> lines;
        try {
            lines = SystemUtils.readClusterConf();
        } catch (IOException e) {
            log.error("read cluster.conf cause an exception", e);
            // On a read failure the previous members stay in place, no listener is told anything,
            // and the next scheduled run tries again.
            return;
        }
        // List.equals needs the same lines in the same order, so merely reordering the file counts
        // as a change and notifies the listeners.
        if (lines.equals(members)) {
            return;
        }
        members = lines;
        List<Server> servers = new ArrayList<>(lines.size());
        for (String line : lines) {
            String[] ipPort = line.split(":");
            int port = ipPort.length > 1 ? Integer.parseInt(ipPort[1].trim()) : RunningConfig.getServerPort();
            servers.add(new Server(ipPort[0].trim(), port));
        }
        log.info("cluster members changed to " + lines);
        // Every listener receives the same servers list object. Only onChangeServerList is called
        // here.
        for (ServerChangeListener listener : listeners) {
            listener.onChangeServerList(servers);
        }
    }
}
