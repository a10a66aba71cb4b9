/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoSession;

import com.taobao.remoting.impl.DefaultConnectionFactory;

/** A listening port; each accepted socket becomes a {@link Connection}. */
public class Server {

    private final IoAcceptor acceptor = DefaultConnectionFactory.newAcceptor();
    private final InetSocketAddress address;
    private final RemotingHandler handler;
    private volatile boolean started;

    Server(InetSocketAddress address, RemotingHandler handler) {
        this.address = address;
        this.handler = handler;
    }

    public synchronized void start() throws RemotingException {
        if (started) {
            return;
        }
        try {
            acceptor.bind(address, handler);
        } catch (IOException e) {
            throw new RemotingException("Cannot listen on " + address, e);
        }
        started = true;
    }

    /** Stops listening; whether open connections are closed is the acceptor config's disconnectOnUnbind. */
    public synchronized void stop() throws RemotingException {
        if (started) {
            acceptor.unbind(address);
            started = false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public int getPort() {
        return address.getPort();
    }

    public List<Connection> allConnectionSnapshot() {
        List<Connection> result = new ArrayList<Connection>();
        for (IoSession session : acceptor.getManagedSessions(address)) {
            Connection conn = Connection.of(session);
            if (conn != null) {
                result.add(conn);
            }
        }
        return result;
    }
}
