/*
 * Keeps outbound sync connections from this server to every other cluster member. Every run of a
 * periodic task reads ConfigSetting.serverlist and publishes two immutable copies: the full list
 * and the list without this server. It then asks the remoting client manager to connect
 * asynchronously to each peer and closes connections to peers that are no longer listed. A
 * connection is stored only when connectionOpened reports it, so getSyncConnection returns null
 * until then. Both list getters return null before the first run.
 */
package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.ConfigInnerTimerServiceManager;
import com.taobao.remoting.Client;
import com.taobao.remoting.Connection;
import com.taobao.remoting.IOEventListener;
import com.taobao.remoting.Remoting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

@Service
public class ClusterConnectionListener implements IOEventListener.ConnectionLifecycleListener, SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(ClusterConnectionListener.class);

    /**
     * Keyed by the peer's remote address; it holds only connections made to the cluster server
     * port.
     */
    private final Map<String, Client> clusterConnections = new ConcurrentHashMap<String, Client>();

    private static final String APP_KEY = "ConfigServer";
    private static final long CONNECT_TIMEOUT_MS = 5000L;

    /**
     * Replaced with a new immutable list on each run, and null until the first run.
     */
    private List<String> serverIPs;

    private List<String> serverIpsWithoutMe;

    public ClusterConnectionListener() {}

    @Override
    public void afterSingletonsInstantiated() {
        // The connect task starts only once all singletons exist, and 2000L is passed to the timer
        // as its delay.
        ConfigInnerTimerServiceManager.scheduleWithFixedDelay(new ConnectToOtherServersTask(), 2000L);
    }

    private class ConnectToOtherServersTask implements Runnable {

        @Override
        public void run() {
            // When a list is configured, this is ConfigSetting.serverlist itself, not a copy.
            List<String> serverList = getServerList();
            // take a immutable copy

            serverIPs = Collections.unmodifiableList(new ArrayList<String>(serverList));
            // The remove changes the shared ConfigSetting.serverlist; serverIPs was copied just
            // before, so it still includes this server. With no configured list, both lists end up
            // empty.
            serverList.remove(ConfigSetting.serverIp);
            serverIpsWithoutMe = Collections.unmodifiableList(new ArrayList<String>(serverList));
            try {
                // One failing connectTo ends the loop for the remaining peers, but stale
                // connections are still removed afterwards.
                for (String serverIp : serverIpsWithoutMe) {
                    connectTo(serverIp);
                }
            } catch (Exception e) {
                log.error("########## " + e.toString(), e);
            }
            // remove not exist Connection
            removeNotExistClusterConnection();
        }
    }

    @Override
    public void connectionOpened(Connection conn) {
        log.info("[cluster-connected] " + conn);
        // Connections on any other remote port are logged and then ignored.
        if (conn.getRemotePort() != ConfigSetting.clusterServerPort) {
            return;
        }
        Client client = conn.getClient();
        String serverIp = conn.getRemoteAddress();
        // A newer connection from the same IP replaces the earlier client in the map.
        clusterConnections.put(serverIp, client);
    }

    @Override
    public void connectionClosed(Connection conn) {
        // A closed connection stays in the map; its entry is removed only when its IP drops out of
        // the server list.
        log.warn("########## [cluster-disconnected] " + conn);
    }

    public List<String> getClusterMemberIPs() {
        return serverIPs;
    }

    public List<String> getServerlistWithoutMe() {
        return serverIpsWithoutMe;
    }

    public Client getSyncConnection(String serverIp) {
        try {
            return clusterConnections.get(serverIp);
        } catch (Exception ire) {
            log.error("Failed to get sync connection to " + serverIp, ire);
            return null;
        }
    }

    private void removeNotExistClusterConnection() {
        Iterator<Map.Entry<String, Client>> iterator = clusterConnections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Client> entry = iterator.next();
            // Example: with peers [a, c] and stored connections for a, c and d, only d is
            // destroyed and removed.
            if (!serverIpsWithoutMe.contains(entry.getKey())) {
                entry.getValue().destroy("This ip server Ip is not in serverIps");
                iterator.remove();
                log.info("Initiative close cluster connection " + entry.getKey());
            }
        }
    }

    private List<String> getServerList() {
        List<String> serverList = ConfigSetting.serverlist;
        if (null == serverList) {
            return Collections.emptyList();
        }
        // Adding this server and sorting both happen in place on the configured list. The
        // published copies are therefore sorted, and serverIPs includes this server.
        if (!serverList.contains(ConfigSetting.serverIp)) {
            serverList.add(ConfigSetting.serverIp);
        }
        Collections.sort(serverList);
        return serverList;
    }

    private void connectTo(String serverIp) {
        // The async result is not kept. Because this object is passed as a listener, the
        // connection is stored later through connectionOpened.
        Remoting.clientMgr().getAsync(APP_KEY, makeSyncConnectionUrl(serverIp), Arrays.asList((IOEventListener) this),
                null);
    }

    private String makeSyncConnectionUrl(String serverIp) {
        StringBuilder sb = new StringBuilder();
        // For a serverIp of host and a cluster port of P, the URL is
        // host:P?_IDLETIMEOUT=5&_CONNECTTIMEOUT=5000.
        sb.append(serverIp).append(":").append(ConfigSetting.clusterServerPort);
        sb.append("?");
        sb.append("_IDLETIMEOUT").append("=5");
        sb.append("&");
        sb.append("_CONNECTTIMEOUT").append("=").append(CONNECT_TIMEOUT_MS);
        return sb.toString();
    }

}
