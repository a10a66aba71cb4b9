/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** MINA events of one server or client: lifecycle to the listeners, frames to the connection. */
class RemotingHandler extends IoHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger(RemotingHandler.class);

    private final List<IOEventListener> listeners;
    private final Map<Class<?>, RequestProcessor<?>> processors = new HashMap<Class<?>, RequestProcessor<?>>();
    /** Null on a server. */
    private final Client client;

    RemotingHandler(List<IOEventListener> listeners, List<RequestProcessor<?>> processors, Client client) {
        this.listeners = listeners == null ? new ArrayList<IOEventListener>() : listeners;
        if (processors != null) {
            for (RequestProcessor<?> processor : processors) {
                this.processors.put(processor.interest(), processor);
            }
        }
        this.client = client;
    }

    @Override
    public void sessionCreated(IoSession session) {
        Connection conn = new Connection(session, client);
        if (client != null) {
            if (!client.attach(conn)) {
                session.close();
            } else if (client.getIdleSeconds() > 0) {
                session.setIdleTime(IdleStatus.BOTH_IDLE, client.getIdleSeconds());
            }
        }
    }

    @Override
    public void sessionOpened(IoSession session) {
        Connection conn = Connection.of(session);
        for (IOEventListener listener : listeners) {
            if (listener instanceof IOEventListener.ConnectionLifecycleListener) {
                ((IOEventListener.ConnectionLifecycleListener) listener).connectionOpened(conn);
            }
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        Connection conn = Connection.of(session);
        conn.closed();
        for (IOEventListener listener : listeners) {
            if (listener instanceof IOEventListener.ConnectionLifecycleListener) {
                ((IOEventListener.ConnectionLifecycleListener) listener).connectionClosed(conn);
            }
        }
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        if (Remoting.isCloseWhenIdleTimeout()) {
            Connection.of(session).close("idle timeout");
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        Connection.of(session).received((byte[]) message, processors);
    }

    /** A failure of the socket or the framing closes it; one thrown by a listener or processor is only logged. */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        log.warn("Error on " + Connection.of(session), cause);
        if (!(cause instanceof RuntimeException)) {
            session.close();
        }
    }
}
