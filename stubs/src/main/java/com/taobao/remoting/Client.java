/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import java.net.InetSocketAddress;
import java.util.List;

import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

import com.taobao.remoting.impl.DefaultConnectionFactory;

/**
 * Sends on one connection: the accepted socket of a server-side {@link Connection}, or, for a
 * client from {@link Remoting#clientMgr()}, the socket it keeps to its address.
 */
public class Client {

    private volatile Connection connection;

    private final String key;
    private final InetSocketAddress address;
    private final int idleSeconds;
    private final SocketConnectorConfig config;
    private final RemotingHandler handler;
    private volatile boolean connecting;
    private volatile boolean destroyed;

    Client(Connection connection) {
        this.connection = connection;
        this.key = null;
        this.address = null;
        this.idleSeconds = 0;
        this.config = null;
        this.handler = null;
    }

    Client(String key, InetSocketAddress address, int connectTimeoutMs, int idleSeconds,
           List<IOEventListener> listeners, List<RequestProcessor<?>> processors) {
        this.key = key;
        this.address = address;
        this.idleSeconds = idleSeconds;
        this.config = (SocketConnectorConfig) DefaultConnectionFactory.connector().getDefaultConfig().clone();
        this.config.setConnectTimeout(Math.max(1, (connectTimeoutMs + 999) / 1000));
        this.handler = new RemotingHandler(listeners, processors, this);
    }

    /** Starts a connect unless connected, connecting, destroyed or server-side. */
    synchronized void connect() {
        if (address == null || destroyed || connecting || isConnected()) {
            return;
        }
        connecting = true;
        DefaultConnectionFactory.connector().connect(address, handler, config)
                .addListener(future -> connecting = false);
    }

    /** Called when a socket of this client is created; false if the client was destroyed meanwhile. */
    boolean attach(Connection conn) {
        connection = conn;
        return !destroyed;
    }

    int getIdleSeconds() {
        return idleSeconds;
    }

    public void invokeWithCallback(Object appRequest, ResponseCallback callback, RequestControl control) {
        Connection conn = connection;
        if (conn == null) {
            Connection.notify(callback, () -> callback.onRemotingException(Connection.ERROR_SEND, "not connected"));
        } else {
            conn.invoke(appRequest, callback, control);
        }
    }

    public void oneway(Object appRequest, RequestControl control) {
        Connection conn = connection;
        if (conn != null) {
            conn.oneway(appRequest, control);
        }
    }

    public boolean isConnected() {
        Connection conn = connection;
        return conn != null && conn.isConnected();
    }

    /** Closes the connection; a client from the client manager is dropped from it and no longer reconnects. */
    public void destroy(String reason) {
        destroyed = true;
        if (key != null) {
            Remoting.clientMgr().remove(key, this);
        }
        Connection conn = connection;
        if (conn != null) {
            conn.close(reason);
        }
    }

    @Override
    public String toString() {
        return "Client[" + (address != null ? address : connection) + "]";
    }
}
