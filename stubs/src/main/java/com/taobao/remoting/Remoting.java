/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import com.caucho.hessian.io.SerializerFactory;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entry point: servers, cached clients, the shared Hessian SerializerFactory, the idle switch. */
public final class Remoting {

    private static final ServerManager SERVER_MANAGER = new ServerManager();
    private static final ClientManager CLIENT_MANAGER = new ClientManager();
    private static final SerialUtil SERIAL_UTIL = new SerialUtil();

    private static volatile boolean closeWhenIdleTimeout = false;

    private Remoting() {
    }

    public static ServerManager serverMgr() {
        return SERVER_MANAGER;
    }

    public static ClientManager clientMgr() {
        return CLIENT_MANAGER;
    }

    public static SerialUtil serialUtil() {
        return SERIAL_UTIL;
    }

    /** Whether a client connection that stays idle for its _IDLETIMEOUT (seconds) is closed. */
    public static boolean isCloseWhenIdleTimeout() {
        return closeWhenIdleTimeout;
    }

    public static void setCloseWhenIdleTimeout(boolean value) {
        closeWhenIdleTimeout = value;
    }

    public static class ServerManager {

        /** A new, not yet started server; a null or blank ip listens on all addresses. */
        public Server getServer(String ip, int port, List<IOEventListener> listeners,
                                List<RequestProcessor<?>> processors) {
            InetSocketAddress address = (ip == null || ip.trim().isEmpty()) ? new InetSocketAddress(port)
                    : new InetSocketAddress(ip, port);
            return new Server(address, new RemotingHandler(listeners, processors, null));
        }
    }

    public static class ClientManager {

        private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();

        /**
         * The client for this key and url ("ip:port?_IDLETIMEOUT=s&_CONNECTTIMEOUT=ms"), made once;
         * it connects in the background, again on each call while it is down. The processors (may
         * be null) answer requests that the other side sends on this connection.
         */
        public Client getAsync(String appKey, String url, List<IOEventListener> listeners,
                               List<RequestProcessor<?>> processors) {
            String key = appKey + "|" + url;
            Client client = clients.computeIfAbsent(key, k -> newClient(k, url, listeners, processors));
            client.connect();
            return client;
        }

        void remove(String key, Client client) {
            clients.remove(key, client);
        }

        private static Client newClient(String key, String url, List<IOEventListener> listeners,
                                        List<RequestProcessor<?>> processors) {
            int q = url.indexOf('?');
            String hostPort = q < 0 ? url : url.substring(0, q);
            Map<String, String> params = new HashMap<String, String>();
            if (q >= 0) {
                for (String pair : url.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            int colon = hostPort.lastIndexOf(':');
            InetSocketAddress address = new InetSocketAddress(hostPort.substring(0, colon),
                    Integer.parseInt(hostPort.substring(colon + 1)));
            int idleSeconds = Integer.parseInt(params.getOrDefault("_IDLETIMEOUT", "0"));
            int connectTimeoutMs = Integer.parseInt(params.getOrDefault("_CONNECTTIMEOUT", "5000"));
            return new Client(key, address, connectTimeoutMs, idleSeconds, listeners, processors);
        }
    }

    public static class SerialUtil {

        private final SerializerFactory hessianSerializerFactory = new SerializerFactory();

        /** The factory every Hessian body is written and read with; codecs added to it take part. */
        public SerializerFactory getHessianSerializerFactory() {
            return hessianSerializerFactory;
        }
    }
}
