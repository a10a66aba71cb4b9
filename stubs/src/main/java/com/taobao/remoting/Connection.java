/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import com.taobao.remoting.impl.ConnectionRequest;
import com.taobao.remoting.serialize.impl.ConnRequestSerialization;
import com.taobao.remoting.serialize.impl.SliceOutputStream;
import com.taobao.remoting.util.NamedThreadFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** One socket (an IoSession): requests and their answers, one-way messages, pending time-outs. */
public class Connection {

    static final int ERROR_TIMEOUT = 1;
    static final int ERROR_CLOSED = 2;
    static final int ERROR_SEND = 3;
    static final int ERROR_REMOTE = 4;

    private static final Logger log = LoggerFactory.getLogger(Connection.class);
    private static final String SESSION_KEY = Connection.class.getName();
    private static final ConnRequestSerialization SERIALIZATION = new ConnRequestSerialization();
    private static final AtomicLong IDS = new AtomicLong();
    private static final ScheduledExecutorService TIMER = new ScheduledThreadPoolExecutor(1,
            new NamedThreadFactory("Remoting-Timeout", true));

    private final IoSession session;
    private final Client client;
    private final InetSocketAddress remote;
    private final InetSocketAddress local;
    private final Map<Long, Pending> pending = new ConcurrentHashMap<Long, Pending>();
    private volatile boolean closed;
    private volatile byte lastRequestProtocol = ConnRequestSerialization.HESSIAN;

    Connection(IoSession session, Client owner) {
        this.session = session;
        this.client = owner != null ? owner : new Client(this);
        this.remote = (InetSocketAddress) session.getRemoteAddress();
        this.local = (InetSocketAddress) session.getLocalAddress();
        session.setAttribute(SESSION_KEY, this);
    }

    static Connection of(IoSession session) {
        return (Connection) session.getAttribute(SESSION_KEY);
    }

    /** The remote IP address, without port. */
    public String getRemoteAddress() {
        return remote.getAddress().getHostAddress();
    }

    public int getRemotePort() {
        return remote.getPort();
    }

    public int getLocalPort() {
        return local.getPort();
    }

    public String getRemoteSocket() {
        return getRemoteAddress() + ":" + getRemotePort();
    }

    /** Sends on this same socket. */
    public Client getClient() {
        return client;
    }

    public boolean isConnected() {
        return !closed && session.isConnected();
    }

    public void close(String reason) {
        log.info("Closing {}: {}", this, reason);
        session.close();
    }

    /** The protocol of the last request received here; answers and pushes reuse it. */
    public byte lastRequestProtocol() {
        return lastRequestProtocol;
    }

    void invoke(Object appRequest, ResponseCallback callback, RequestControl control) {
        long id = IDS.incrementAndGet();
        Pending p = new Pending(callback);
        pending.put(id, p);
        long timeout = control.getTimeoutMillis();
        p.timer = TIMER.schedule(() -> fail(id, ERROR_TIMEOUT, "No answer within " + timeout + " ms from " + this),
                timeout, TimeUnit.MILLISECONDS);
        String error = send(ConnectionRequest.REQUEST, id, control.getProtocol(), appRequest);
        if (error != null) {
            fail(id, ERROR_SEND, error);
        }
    }

    void oneway(Object appRequest, RequestControl control) {
        String error = send(ConnectionRequest.ONEWAY, 0L, control.getProtocol(), appRequest);
        if (error != null) {
            log.warn("One-way message to {} not sent: {}", this, error);
        }
    }

    /** Null when written, else why not. */
    private String send(byte type, long id, byte protocol, Object body) {
        if (!isConnected()) {
            return "connection closed: " + this;
        }
        if (OverFlowWriteFuture.overflows(session)) {
            return "write queue over its threshold: " + this;
        }
        SliceOutputStream out = new SliceOutputStream();
        try {
            SERIALIZATION.serialize(new ConnectionRequest(type, id, protocol, body), protocol, out);
        } catch (IOException | RuntimeException e) {
            return "cannot encode " + body + ": " + e;
        }
        session.write(out.toByteArray());
        return null;
    }

    void received(byte[] frame, Map<Class<?>, RequestProcessor<?>> processors) {
        ConnectionRequest head = SERIALIZATION.readHeader(frame);
        Object body;
        try {
            body = SERIALIZATION.readBody(frame);
        } catch (Exception e) {
            log.error("Cannot decode a message from " + this, e);
            if (head.type == ConnectionRequest.REQUEST) {
                send(ConnectionRequest.ERROR, head.id, head.protocol, "cannot decode the request: " + e);
            } else if (head.type != ConnectionRequest.ONEWAY) {
                fail(head.id, ERROR_REMOTE, "cannot decode the answer: " + e);
            }
            return;
        }
        if (head.type == ConnectionRequest.RESPONSE) {
            Pending p = pending.remove(head.id);
            if (p != null) {
                p.timer.cancel(false);
                notify(p.callback, () -> p.callback.handleResponse(body));
            }
        } else if (head.type == ConnectionRequest.ERROR) {
            fail(head.id, ERROR_REMOTE, String.valueOf(body));
        } else {
            lastRequestProtocol = head.protocol;
            dispatch(head, body, processors);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dispatch(ConnectionRequest head, Object body, Map<Class<?>, RequestProcessor<?>> processors) {
        Output output = new Output(head);
        RequestProcessor processor = body == null ? null : processors.get(body.getClass());
        if (processor == null) {
            log.warn("No processor for {} from {}", body == null ? null : body.getClass(), this);
            output.answer(ConnectionRequest.ERROR, "no processor for " + (body == null ? null : body.getClass()));
            return;
        }
        Runnable job = () -> processor.handleRequest(body, output);
        try {
            Executor executor = processor.getExecutor();
            if (executor == null) {
                job.run();
            } else {
                executor.execute(job);
            }
        } catch (RejectedExecutionException e) {
            processor.onRejectedExecutionException(body, output);
        }
    }

    /** The socket is gone: every waiting request fails. */
    void closed() {
        closed = true;
        for (Long id : pending.keySet()) {
            fail(id, ERROR_CLOSED, "connection closed: " + this);
        }
    }

    private void fail(long id, int type, String message) {
        Pending p = pending.remove(id);
        if (p != null) {
            if (p.timer != null) {
                p.timer.cancel(false);
            }
            notify(p.callback, () -> p.callback.onRemotingException(type, message));
        }
    }

    static void notify(ResponseCallback callback, Runnable call) {
        Executor executor = callback.getExecutor();
        if (executor == null) {
            call.run();
        } else {
            executor.execute(call);
        }
    }

    @Override
    public String toString() {
        return "Connection[" + local + " -> " + remote + "]";
    }

    private static final class Pending {
        final ResponseCallback callback;
        volatile ScheduledFuture<?> timer;

        Pending(ResponseCallback callback) {
            this.callback = callback;
        }
    }

    /** Answers one received request, in its protocol; a one-way message takes no answer. */
    private final class Output implements RequestProcessor.AppResponseOutput {
        private final ConnectionRequest head;

        Output(ConnectionRequest head) {
            this.head = head;
        }

        @Override
        public Connection getConnection() {
            return Connection.this;
        }

        @Override
        public void write(Object appResponse) {
            answer(ConnectionRequest.RESPONSE, appResponse);
        }

        void answer(byte type, Object body) {
            if (head.type != ConnectionRequest.REQUEST) {
                return;
            }
            String error = send(type, head.id, head.protocol, body);
            if (error != null && type == ConnectionRequest.RESPONSE) {
                log.warn("Answer to {} failed: {}", Connection.this, error);
                send(ConnectionRequest.ERROR, head.id, head.protocol, error);
            }
        }
    }
}
