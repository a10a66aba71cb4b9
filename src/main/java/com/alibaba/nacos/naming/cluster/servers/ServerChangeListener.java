package com.alibaba.nacos.naming.cluster.servers;

import java.util.List;

/**
 * Told by ServerListManager when the cluster members change.
 */
public interface ServerChangeListener {

    void onChangeServerList(List<Server> servers);

    void onChangeHealthyServerList(List<Server> servers);
}
