/*
 * Logs each new connection. When a connection closes on any local port other than the cluster
 * server port, it hands a ClientDisconnectAction for that connection to
 * ClientConnectionWorkersManager, keyed by the remote address.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.taobao.remoting.Connection;
import com.taobao.remoting.IOEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IncomingConnectionListener implements IOEventListener.ConnectionLifecycleListener {

    private static final Logger log = LoggerFactory.getLogger(IncomingConnectionListener.class);

    public void connectionOpened(Connection conn) {
        log.info("[Connected] " + conn);
    }

    public void connectionClosed(Connection conn) {
        if (conn.getLocalPort() != ConfigSetting.clusterServerPort) {
            normalConnClosed(conn);
        }
    }

    void normalConnClosed(Connection conn) {
        ClientConnectionWorkersManager.dispatch(conn.getRemoteAddress(),
            new ClientDisconnectAction(conn));
    }

}
