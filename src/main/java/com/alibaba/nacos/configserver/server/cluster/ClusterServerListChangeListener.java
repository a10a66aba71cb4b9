package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.ConfigInnerTimerServiceManager;
import com.alibaba.nacos.core.utils.SystemUtils;
import com.alibaba.nacos.naming.boot.RunningConfig;
import com.alibaba.nacos.naming.cluster.ServerListManager;
import com.alibaba.nacos.naming.cluster.servers.Server;
import com.alibaba.nacos.naming.cluster.servers.ServerChangeListener;
import com.alibaba.nacos.naming.misc.NetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

/**
 * Keeps ConfigSetting.serverlist, which ClusterConnectionListener reads, up to date. After
 * construction it registers with ServerListManager. Whenever the server list changes, it replaces
 * the setting with the IPs of the reported servers, leaving out this node. In standalone mode it
 * also rereads the cluster config file on a timer, removes any ":port" suffix and stores the IPs.
 */
@Service
public class ClusterServerListChangeListener implements ServerChangeListener, SmartInitializingSingleton, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(ClusterServerListChangeListener.class);

    private ServerListManager serverListManager;

    public ClusterServerListChangeListener(ServerListManager serverListManager) {
        this.serverListManager = serverListManager;
    }

    @Override
    public void afterPropertiesSet() {
        // Registration happens once the bean's properties are set, so onChangeServerList can be
        // called from then on.
        serverListManager.listen(this);
    }

    @Override
    public void afterSingletonsInstantiated() {
        // Outside standalone mode the file is never polled, and only ServerListManager changes
        // update the list.
        if (!SystemUtils.STANDALONE_MODE) {
            return;
        }
        ConfigInnerTimerServiceManager.scheduleWithFixedDelay(() -> {
            try {
                List<String> serverList = SystemUtils.readClusterConf();
                log.info("read cluster ip from cluster.conf is " + serverList);
                final List<String> ipList = new ArrayList<>(serverList.size());
                for (int i = 0; i < serverList.size(); i++) {
                    if (serverList.get(i).contains(":")) {
                        // Example: an entry of "host:8848" becomes "host", and an entry without a
                        // colon is kept as it is.
                        String ip = serverList.get(i).split(":")[0];
                        ipList.add(ip);
                    } else {
                        String ip = serverList.get(i);
                        ipList.add(ip);
                    }
                }
                // An empty file result keeps the previous server list instead of clearing it.
                if (ipList.size() > 0) {
                    ConfigSetting.serverlist = ipList;
                }
            } catch (IOException e) {
                log.error("read cluster.conf cause an exception", e);
            }
        }, 1000L);
    }

    @Override
    public void onChangeServerList(List<Server> servers) {
        // Null or empty updates are ignored, which keeps the last known list.
        if (servers == null || servers.isEmpty()) {
            return;
        }
        final List<String> serverList = new ArrayList<>(servers.size());
        servers.forEach(server -> {
            // A node is skipped only when both its IP and port match this server. A node on the
            // same IP with a different port is kept, and ClusterConnectionListener later removes
            // this server's IP from its peer list.
            if (server.getIp().equals(NetUtils.getLocalAddress()) && server.getServePort() == RunningConfig.getServerPort()) {
                return;
            }
            serverList.add(server.getIp());
        });
        // A new list is assigned each time; ClusterConnectionListener later adds this server to it
        // and sorts it in place.
        ConfigSetting.serverlist = serverList;
    }

    /**
     * Changes to the healthy-server list are ignored; only the full list feeds serverlist.
     */
    @Override
    public void onChangeHealthyServerList(List<Server> servers) {

    }
}
