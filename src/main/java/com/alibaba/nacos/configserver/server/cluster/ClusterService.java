package com.alibaba.nacos.configserver.server.cluster;

import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Client;

import java.util.List;

/**
 * 集群服务
 */
public interface ClusterService {

    /**
     * 获取集群的IP列表
     *
     * @return
     */
    List<String> getClusterMemberIPs();

    /**
     * 获取集群的IP列表（不包括本机）
     *
     * @return
     */
    List<String> getServerlistWithoutMe();

    /**
     * 同步连接
     *
     * @param serverIp
     * @return
     */
    Client getSyncConnection(String serverIp);

    /**
     * 添加同步任务
     *
     * @param client
     */
    void addSyncTask(ClientConnection client);

    /**
     * 添加同步任务
     *
     * @param client
     */
    void addSyncTask(ClientConnection client, String slaveIp);

    /**
     * 获取等待同步数量
     *
     * @return
     */
    long getPendingSyncTaskCount();

}
