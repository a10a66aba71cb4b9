/*
 * Bridges config-server publish requests to the Nacos naming registry. Every method has a default
 * that does nothing or returns an empty result, so an implementation overrides only the operations
 * it supports.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.alibaba.nacos.configserver.server.misc.RequestProcessContext;
import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.Service;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PubInfo;

public interface INacosNamingAdaptor {
    // 默认的空Instance
    Instance EMPTY = new Instance();

    default Service registryService(GroupId group, RequestProcessContext clientProcessContext) {
        return null;
    }

    default void registryOrUpdateInstance(PubInfo pubInfo, RequestProcessContext clientProcessContext) {

    }

    default Instance deregistryInstance(GroupId groupId, RequestProcessContext clientProcessContext) {
        return EMPTY;
    }

    default void deregistryInstance(Instance instance, ClientConnection clientConnection) {
    }
}
