package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.misc.AbstractAction;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs on the client's worker when a client goes: a native client whose connection closed, or a
 * cluster client no longer renewed. The client is removed and ClientDisconnectedEvent fired.
 */
public class ClientDisconnectAction extends AbstractAction {

    private static final Logger log = LoggerFactory.getLogger(ClientDisconnectAction.class);

    private final Connection conn;

    private final String originalHostId;

    private final String originalCsIp;

    public ClientDisconnectAction(Connection conn) {
        this.conn = conn;
        this.originalHostId = null;
        this.originalCsIp = null;
    }

    public ClientDisconnectAction(String originalHostId, String originalCsIp) {
        this.conn = null;
        this.originalHostId = originalHostId;
        this.originalCsIp = originalCsIp;
    }

    @Override
    public void execute() {
        ClientConnectionWorker worker = ClientConnectionWorker.getWorker();
        ClientConnection client = null != conn ? worker.removeNativeClient(conn)
            : worker.removeClusterClient(originalHostId, originalCsIp);
        log.info("[Disconnected] " + (null != client ? client : null != conn ? conn : originalHostId));
    }
}
