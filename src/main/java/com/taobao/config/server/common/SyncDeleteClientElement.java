/*
 * Message element announcing that a native client should be deleted. It carries only the client's
 * original host id, from which getClientIp derives the IP through ClientConnection.originalHostIp.
 */
package com.taobao.config.server.common;

import com.taobao.config.common.protocol.ProtocolElement;
import com.taobao.config.common.protocol.ProtocolElementUid;
import com.taobao.config.server.common.info.ClientConnection;

public class SyncDeleteClientElement implements ProtocolElement {

    private static final long serialVersionUID = 1L;

    private final String    originalHostId;


    public SyncDeleteClientElement(ClientConnection client) {
        // Only native clients are accepted; any other connection throws IllegalArgumentException
        // with the client in the message.
        if (!client.isNative()) {
            throw new IllegalArgumentException("Cannot sync cluster client." + client);
        }
        this.originalHostId = client.getOriginalHostId();
    }


    public ProtocolElementUid uid() {
        return null;
    }


    public String getOriginalHostId() {
        return originalHostId;
    }

    public String getClientIp() {
        return ClientConnection.originalHostIp(originalHostId);
    }

}
