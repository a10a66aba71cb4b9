package com.alibaba.nacos.naming.consistency;

/**
 * Keys under which the consistency services keep a service's instance list.
 */
public class KeyBuilder {

    public static String buildInstanceListKey(String namespaceId, String serviceName, boolean ephemeral) {
        return (ephemeral ? "ephemeral" : "persistent") + ".iplist." + namespaceId + "##" + serviceName;
    }
}
