/*
 * Declares the queries a client manager offers over this server's groups, connections, publishers,
 * subscribers and status. Pattern arguments follow PatternCache. Filters of groups, publishers and
 * subscribers also take start and end as strings. countOfPublishers and countOfSubscribers take
 * the patterns of the tenant-aware filters, without those bounds. Only allGroupSize is declared
 * without throws Exception.
 */
package com.alibaba.nacos.configserver.server.client;

import com.taobao.config.server.common.dataobject.PubMetaData;
import com.taobao.config.server.common.dataobject.PureGroupInfo;
import com.taobao.config.server.common.dataobject.PurePublisherInfo;
import com.taobao.config.server.common.dataobject.PureSubscriberInfo;
import com.taobao.config.server.common.dataobject.ServerStatus;
import com.taobao.config.server.common.dataobject.SubMetaData;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.remoting.Connection;

import java.util.List;

/**
 * Queries over the groups, clients, publishers and subscribers of this server. Patterns are
 * those of PatternCache.
 */
public interface ConfigServerClientManager {

    int allGroupSize();

    int countGroups(String dataIdPattern, String groupIdPattern) throws Exception;

    /**
     * Takes the same two patterns as countGroups, plus start and end.
     */
    List<PureGroupInfo> filterGroups(String dataIdPattern, String groupIdPattern, String start, String end)
        throws Exception;

    PureGroupInfo exactPureGroupInfo(String dataId, String groupId) throws Exception;

    List<ClientConnection> allNativeConnections() throws Exception;

    /**
     * There are two filters over native connections by IP pattern: this one returns strings, and
     * filterNativeConnectionAnother returns the Connection objects.
     */
    List<String> filterNativeConnections(String ipPattern) throws Exception;

    List<Connection> filterNativeConnectionAnother(String ipPattern) throws Exception;

    List<ClientConnection> allConnections() throws Exception;

    List<PurePublisherInfo> filterPublishers(String dataIdPattern, String groupIdPattern, String tenantPattern,
                                             String ipPattern, String start, String end) throws Exception;

    /**
     * Takes the same parameters as the overload above, minus the tenant pattern.
     */
    List<PurePublisherInfo> filterPublishers(String dataIdPattern, String groupIdPattern, String ipPattern,
                                             String start, String end) throws Exception;

    int countOfPublishers(String dataIdPattern, String groupIdPattern, String tenantPattern, String ipPattern)
        throws Exception;

    List<PureSubscriberInfo> filterSubscribers(String dataIdPattern, String groupIdPattern, String tenantPattern,
                                               String ipPattern, String start, String end) throws Exception;

    /**
     * Takes the same parameters as the tenant-aware overload above, minus the tenant pattern.
     */
    List<PureSubscriberInfo> filterSubscribers(String dataIdPattern, String groupIdPattern, String ipPattern,
                                               String start, String end) throws Exception;

    int countOfSubscribers(String dataIdPattern, String groupIdPattern, String tenantPattern, String ipPattern)
        throws Exception;

    /**
     * The exact lookups take a plain dataId, clientId and ip rather than patterns.
     */
    PurePublisherInfo exactPublisher(String dataId, String clientId, String ip) throws Exception;

    PureSubscriberInfo exactSubscriber(String dataId, String clientId, String ip) throws Exception;

    ServerStatus getServerStatus() throws Exception;

    String getServerStatusDescription() throws Exception;

    void removeData(String dataId, String groupId) throws Exception;

    /**
     * Both datum-id queries return metadata lists: PubMetaData for publishers here, SubMetaData
     * for subscribers below.
     */
    List<PubMetaData> queryPubDataByDatumId(String datumId) throws Exception;

    List<SubMetaData> querySubDataByDatumId(String datumId) throws Exception;
}
