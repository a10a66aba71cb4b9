package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.nacos.RichClientConnection;
import com.alibaba.nacos.configserver.server.utils.ReadonlyIterator;
import com.google.common.collect.Iterators;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One thread that owns a share of the clients: every change to them runs on it. Native clients
 * are keyed by their connection, cluster clients by the server that sent them and their host id.
 */
public class ClientConnectionWorker {

    private static final ThreadLocal<ClientConnectionWorker> CURRENT = new ThreadLocal<ClientConnectionWorker>();

    private final String name;

    private final ThreadPoolExecutor executor;

    private final Map<Connection, ClientConnection> nativeClients = new ConcurrentHashMap<Connection, ClientConnection>();

    private final Map<String, ClientConnection> clusterClients = new ConcurrentHashMap<String, ClientConnection>();

    ClientConnectionWorker(int index) {
        this.name = "ClientConnectionWorker-" + index;
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(() -> {
                    CURRENT.set(this);
                    r.run();
                }, name);
                thread.setDaemon(true);
                return thread;
            });
    }

    /**
     * The worker whose thread runs the caller; null on any other thread.
     */
    public static ClientConnectionWorker getWorker() {
        return CURRENT.get();
    }

    /**
     * The native clients of all workers; safe to walk from any thread.
     */
    public static Iterator<ClientConnection> globalNativeClientsIter() {
        List<Iterator<ClientConnection>> iterators = new ArrayList<Iterator<ClientConnection>>();
        for (ClientConnectionWorker worker : ClientConnectionWorkersManager.WORKERS) {
            iterators.add(worker.nativeClientsIterator());
        }
        return ReadonlyIterator.wrap(Iterators.concat(iterators.iterator()));
    }

    void execute(Runnable job) {
        executor.execute(job);
    }

    <T> Future<T> submit(Callable<T> job) {
        return executor.submit(job);
    }

    public Iterator<ClientConnection> nativeClientsIterator() {
        return ReadonlyIterator.wrap(nativeClients.values().iterator());
    }

    public Iterator<ClientConnection> clusterClientsIterator() {
        return ReadonlyIterator.wrap(clusterClients.values().iterator());
    }

    public List<ClientConnection> allConnectionSnapshot() {
        List<ClientConnection> all = new ArrayList<ClientConnection>(nativeClients.values());
        all.addAll(clusterClients.values());
        return all;
    }

    public ClientConnection findClusterClient(String originalHostId, String originalCsIp) {
        return clusterClients.get(clusterKey(originalHostId, originalCsIp));
    }

    public ClientConnection addClusterClient(String originalHostId, String originalCsIp, String originalCsRole) {
        ClientConnection client = new RichClientConnection(originalHostId, originalCsIp, originalCsRole);
        clusterClients.put(clusterKey(originalHostId, originalCsIp), client);
        return client;
    }

    /**
     * Removes the cluster client and cleans up after it as after a disconnect.
     */
    public ClientConnection removeClusterClient(String originalHostId, String originalCsIp) {
        return disconnected(clusterClients.remove(clusterKey(originalHostId, originalCsIp)));
    }

    /**
     * The native client of the connection, made on the connection's first request.
     */
    public ClientConnection addNativeClient(Connection conn) {
        return nativeClients.computeIfAbsent(conn, RichClientConnection::new);
    }

    ClientConnection removeNativeClient(Connection conn) {
        return disconnected(nativeClients.remove(conn));
    }

    /**
     * Tells the listeners that the client is gone: they remove its data and tell the peers.
     */
    private static ClientConnection disconnected(ClientConnection client) {
        if (null != client) {
            EventDispatcher.fireEvent(new Events.ClientDisconnectedEvent(client));
        }
        return client;
    }

    private static String clusterKey(String originalHostId, String originalCsIp) {
        return originalCsIp + "/" + originalHostId;
    }

    String status() {
        return name + "[queue=" + executor.getQueue().size() + ", native=" + nativeClients.size()
            + ", cluster=" + clusterClients.size() + "]";
    }
}
