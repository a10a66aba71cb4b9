package com.alibaba.nacos.naming.misc;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils {

    /**
     * The address of the local host, the same one the config server takes as its serverIp.
     */
    public static String getLocalAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
