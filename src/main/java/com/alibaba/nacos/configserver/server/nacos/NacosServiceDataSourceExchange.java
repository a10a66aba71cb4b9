/*
 * Adapts the config-server DataSource contract to Nacos. Writes to the registry go through the
 * naming adaptor. Reads come from the publisher state the services listener keeps per group, keyed
 * by each client's originalHostId. Push lists repeat each client's data according to any matching
 * weighting rule. Static helpers translate names both ways: tenant DEFAULT_TENANT to and from
 * namespace public, and dataId to and from a "group@@dataId" service name whose file separators
 * become '-'. Another helper pulls the ip and port out of a published instance string.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.alibaba.nacos.configserver.server.client.ServicesDataEventListener;
import com.alibaba.nacos.configserver.server.misc.DataSource;
import com.alibaba.nacos.configserver.server.misc.RequestProcessContext;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.rule.WeightingRule;
import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.ServiceManager;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PubInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * DataSource backed by Nacos naming. Registry calls go to NacosNamingAdaptor, and pushed data
 * comes from the connection state held by the services listener.
 */
@Service
public class NacosServiceDataSourceExchange implements DataSource {
    private static final Logger log = LoggerFactory.getLogger(NacosServiceDataSourceExchange.class);
    /**
     * Metadata key on services created by the adaptor, always set to CS_SERVICE_REGISTRY_SOURCE to
     * mark where the service came from.
     */
    public static final String SERVICE_REGISTTY_SOURCE = "serviceRegistrySource";
    /**
     * The adaptor stores the resolved Nacos service in the request context under this key.
     */
    public static final String PROCESS_CONTEXT_SERVICE_KEY = "processContextServiceKey";
    /**
     * The client connection must be in the request context under this key before register or
     * deregister calls, which read originalHostId and the native flag from it.
     */
    public static final String PROCESS_CONTEXT_CLIENT_CON_KEY = "processContextClientConKey";
    public static final String DEFAULT_GROUP = "DEFAULT_GROUP";

    //     custom metadata keys
    public static final String DEFAULT_NACOS_NAMESPACE = "public";
    /**
     * The keys below are written into each instance's metadata by the adaptor. originalHostId is
     * what later calls match on to find a client's instance.
     */
    public static final String CS_CLIENT_ID = "clientId";
    public static final String CS_ORIGINAL_HOST_ID = "originalHostId";
    public static final String CS_DATUM_ID = "datumId";
    public static final String CS_GROUP_ID = "groupId";
    public static final String CS_IS_NATIVE_PUBLISHER_INSTANCE = "isNativePublisherInstance";
    public static final String CS_SERVICE_REGISTRY_SOURCE = "csServiceRegistrySource";
    public static final String CS_SERVICE_INSTANCE_METADATA = "serviceInstanceMetadata";
    /**
     * Holds the publish revision as a decimal string; a later publish with a lower revision is
     * dropped.
     */
    public static final String CS_SERVICE_INSTANCE_REVISION = "serviceInstanceRevision";

    /**
     * Protect threshold given to every service the adaptor creates.
     */
    public static final int DEFAULT_PROTECT_THRESHOLD = 0;

    /**
     * Returned by parseServiceData for an empty list or for non-string data.
     */
    public static final String EMPTY_SERVICE_DATA = "empty";

    @Autowired
    private ServiceManager serviceManager;

    @Autowired
    private NacosNamingAdaptor nacosNamingAdaptor;

    @Autowired
    // 通过客户端的变化，扇出service的变化
    private ServicesDataEventListener nacosServiceDataEventListener;

    @Override
    public com.alibaba.nacos.naming.core.Service registryService(GroupId group, RequestProcessContext clientProcessContext) {
        return nacosNamingAdaptor.registryService(group, clientProcessContext);
    }

    @Override
    public void registryOrUpdateInstance(PubInfo pubInfo, RequestProcessContext clientProcessContext) {
        if (log.isDebugEnabled()) {
            log.debug("[registry instance]" + pubInfo.toString());
        }
        // Debug logging is the only thing added here; register, update and validation all happen
        // in the adaptor.
        nacosNamingAdaptor.registryOrUpdateInstance(pubInfo, clientProcessContext);
    }

    @Override
    public Instance deregistryInstance(GroupId groupId, RequestProcessContext clientProcessContext) {
        if (log.isDebugEnabled()) {
            log.debug("[deregistry instance]" + groupId.toString());
        }
        // The adaptor returns a new empty Instance when the service or a matching instance is
        // absent, so callers get an Instance object rather than null.
        return nacosNamingAdaptor.deregistryInstance(groupId, clientProcessContext);
    }

    @Override
    public void addSubscriber(ClientConnection client, GroupId group, String clientId, String datumId) {
        // The subscription is recorded on the connection object only; Nacos is not touched.
        client.addSubscriber(group, clientId, datumId);
    }

    @Override
    public List<Swizzle> getData(GroupId group) {
        // One element per publishing client, in the map's iteration order, with no weighting
        // applied.
        return new ArrayList<>(getDatumData(group).values());
    }

    @Override
    public List<Swizzle> getPushData(GroupId group) {
        List<Swizzle> result = new LinkedList<>();
        // Keys are originalHostIds, which getIp trims to the IP for rule lookup.
        Map<String, Swizzle> datum2data = getDatumData(group);
        for (Map.Entry<String, Swizzle> entry : datum2data.entrySet()) {
            String originalHostId = entry.getKey();
            Swizzle data = entry.getValue();
            // Each client's data is added multiply times; with no matching rule it is added once.
            weighting(group, getIp(originalHostId), data, result);
        }
        return result;
    }

    private void weighting(GroupId group, String originalHostIp, Swizzle data, List<Swizzle> dataList) {
        // Rules are looked up by dataId and client IP only; the port is dropped by getIp.
        WeightingRule rule = ServiceHolder.getWeightingRuleManager().getWeightingRule(group.getDataId(), originalHostIp);
        int multiply = 1;
        if (null != rule) {
            // A matched rule replaces the default multiply of 1 with the value it gives for this
            // IP.
            multiply = rule.getMultiply(originalHostIp, "1");
            log.info("[weighting-rule]" + rule.getId() + " matched for " + group + " from " + originalHostIp + ", multiply=" + multiply);
        }
        // A multiply of 0 or less adds nothing, which leaves that client's data out of the push.
        for (int i = 0; i < multiply; i++) {
            dataList.add(data);
        }

    }

    private String getIp(String hostId) {
        int idx = hostId.indexOf(':');
        return idx >= 0 ? hostId.substring(0, idx) : hostId;
    }


    @Override
    public List<Swizzle> getSplitPushData(GroupId group) {

        List<Swizzle> result = new LinkedList<>();
        // 获取这个group的客户端
        List<ClientConnection> clientConnections = nacosServiceDataEventListener.getConnectionData(group);
        // datum2data
        Map<String, Swizzle> datum2data = new HashMap<>(clientConnections.size());
        // Skywalker clients add their full group data list straight to the result, unweighted,
        // ahead of all weighted classic data.
        for (ClientConnection client : clientConnections) {

            // classic one-many
            if (!client.isSkyWalkerVersion()) {
                // Classic clients contribute one Swizzle for the group; a null is skipped, leaving
                // that client out of the push.
                Swizzle swizzle = client.groupData(group);
                if (swizzle != null) {
                    datum2data.put(client.getOriginalHostId(), swizzle);
                }
                continue;
            }

            // skywalker version, send all group data
            result.addAll(client.getGroupDatas(group));
        }

        // Classic data is appended only after every connection has been visited, each entry
        // expanded by its weighting rule.
        for (Map.Entry<String, Swizzle> entry : datum2data.entrySet()) {
            String originalHostId = entry.getKey();
            Swizzle data = entry.getValue();
            weighting(group, getIp(originalHostId), data, result);
        }

        return result;
    }

    @Override
    public Map<String, Swizzle> getDatumData(GroupId group) {
        return nacosServiceDataEventListener.getDatumData(group);
    }

    @Override
    public List<GroupId> allDataGroups() {
        return nacosServiceDataEventListener.allDataGroup();
    }

    // 解析第一条服务数据, 去掉协议头
    public static String parseServiceData(List<Swizzle> data) {
        // Only the first element is read; the rest of the list is ignored.
        if (data.isEmpty()) {
            // An empty list returns EMPTY_SERVICE_DATA.
            return EMPTY_SERVICE_DATA;
        }
        Serializable firstData;
        try {
            // Both a failing extract and a payload that is not Serializable throw here and are
            // caught below.
            firstData = (Serializable) data.get(0).extract();
        } catch (Exception e) {
            // The fallback is the Swizzle itself, which is never a String, so a failed extract
            // always yields EMPTY_SERVICE_DATA.
            firstData = data.get(0);
        }
        // Only an exact String passes; a subclass or any other type returns EMPTY_SERVICE_DATA.
        if (null == firstData || firstData.getClass() != String.class) {
            return EMPTY_SERVICE_DATA;
        }

        String str = (String) firstData;
        String hsfHeader = "hsf://";
        String dubboHeader = "dubbo://";
        //strip hsf:// or dubbo://
        if (null != str && str.startsWith(hsfHeader)) {
            str = str.substring(hsfHeader.length());
        }
        if (null != str && str.startsWith(dubboHeader)) {
            str = str.substring(dubboHeader.length());
        }
        return str;
    }

    //解析出ip和port
    public static String[] parseServiceIpPort(String data) {
        // Every parse is logged at info level.
        log.info("service instance data=" + data);
        String consumerHeader = "consumer://";
        if (null != data && data.startsWith(consumerHeader)) {
            String afterHeader = data.substring(data.indexOf(consumerHeader) + consumerHeader.length());
            return afterHeader.substring(0, afterHeader.indexOf("/")).split("[:]");
        } else {

            // consumer://192.168.5.55:20881/com.alibaba.service.HelloService?...
            // 192.168.5.5:999?serializable=true
            // 192.168.5.5:999/path
            int indexOf = data.indexOf("/");
            if (indexOf == -1) {
                indexOf = data.indexOf("?");
            }

            if (indexOf != -1) {
                return data.substring(0, indexOf).split("[:]");
            } else {
                throw new IllegalArgumentException(String.format("illegal argument for service instance data [%s]", data));
            }

        }
    }

    // Notice: 配置中心的namespace和服务中心的namespace
    public static String getNacosNamespace(String namespaceId) {
        // Config-server DEFAULT_TENANT maps to the Nacos public namespace.
        // getConfigServerNamespace is the inverse, and any other id passes through unchanged.
        return "DEFAULT_TENANT".equals(namespaceId) ? "public" : namespaceId;
    }

    public static String getConfigServerNamespace(String namespaceId) {
        // "public" gives "DEFAULT_TENANT"; any other namespace is returned unchanged.
        return "public".equals(namespaceId) ? "DEFAULT_TENANT" : namespaceId;
    }

    /**
     * 生成nacos服务名: groupId@@dataId, dataId中的文件分隔符替换为"-"
     *
     * @param groupId
     * @return nacos服务名
     */
    public static String getNacosServiceName(GroupId groupId) {
        // Group "G" with dataId "a/b", where the separator is '/', gives "G@@a-b".
        return groupId.getGroupId() + "@@" + replaceFilterDelimiter(groupId.getDataId());
    }

    public static String getConfigServerServiceName(String serviceName) {
        return getRawDataId(serviceName);
    }

    private static String replaceFilterDelimiter(String dataId) {
        int index = dataId.indexOf(File.separator);
        if (index == -1) {
            return dataId;
        }
        // Every separator is replaced, so with '/' as separator "a/b/c" becomes "a-b-c".
        return dataId.replace(File.separator, "-");
    }

    private static String getRawDataId(String nacosServiceName) {
        // A name without "@@" is used whole as the dataId.
        int groupIndex = nacosServiceName.indexOf("@@");
        String rawServiceName = nacosServiceName;
        if (groupIndex != -1) {
            rawServiceName = nacosServiceName.substring(groupIndex + "@@".length());
        }
        // 解析出file.separator
        int fileDelimiterReplaceIndex = rawServiceName.indexOf("-");
        // Every '-' becomes the separator, including a hyphen that was in the dataId, so with
        // separator '/' "G@@my-app" gives "my/app".
        if (fileDelimiterReplaceIndex != -1) {
            rawServiceName = rawServiceName.replace("-", File.separator);
        }
        return rawServiceName;
    }

}
