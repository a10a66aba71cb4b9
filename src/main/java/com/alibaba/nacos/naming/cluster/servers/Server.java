package com.alibaba.nacos.naming.cluster.servers;

/**
 * A member of the cluster, as listed in cluster.conf.
 */
public class Server {

    private final String ip;

    private final int servePort;

    public Server(String ip, int servePort) {
        this.ip = ip;
        this.servePort = servePort;
    }

    public String getIp() {
        return ip;
    }

    public int getServePort() {
        return servePort;
    }
}
