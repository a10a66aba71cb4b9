/*
 * Answers administrative queries about a config server's data groups, client connections,
 * publishers and subscribers. Group data comes from DataService, while connection, subscriber and
 * count data are collected by dispatching a callable to every client connection worker and merging
 * the returned futures. Publishers are rebuilt from naming-service instances found in the
 * namespaces of the live connections. Patterns are compiled through PatternCache, and the dataId,
 * groupId and ip patterns are first checked by checkPatterns. Paged methods filter the whole
 * result first and then take an index range from getStartEnd.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.cache.PatternCache;
import com.alibaba.nacos.configserver.server.misc.DataService;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.nacos.NacosServiceDataSourceExchange;
import com.alibaba.nacos.configserver.server.nacos.RichClientConnection;
import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.ServiceManager;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.dataobject.PubMetaData;
import com.taobao.config.server.common.dataobject.PureGroupInfo;
import com.taobao.config.server.common.dataobject.PurePublisherInfo;
import com.taobao.config.server.common.dataobject.PureSubscriberInfo;
import com.taobao.config.server.common.dataobject.ServerStatus;
import com.taobao.config.server.common.dataobject.SubMetaData;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupComparator;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.SubInfo;
import com.taobao.remoting.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * filter pub/sub from client connection
 */
@Service
public class ConfigServerClientManagerImpl
        implements ConfigServerClientManager {

    private static final Logger logger                  = LoggerFactory.getLogger(ConfigServerClientManagerImpl.class);

    /**
     * Accepts an optional leading "*", then optionally a run of non-star characters with an
     * optional trailing "*". So "", "*", "abc", "*abc", "abc*" and "*abc*" pass, while "a*b" and
     * "**" are rejected.
     */
    private static final Pattern CHECK_PATTERN = Pattern.compile("\\*?([^\\*]+\\*?)?");
    /**
     * Patterns of this length or longer are rejected, so the longest accepted pattern has 159
     * characters.
     */
    private static final int     MAX_PATTERN_LENGTH     = 160;

    /**
     * Passed for a parameter the caller does not constrain; filterQueryParameters refuses a
     * subscriber query in which all four patterns equal it.
     */
    private static final String ALL_PATTERN                      = "*";

    /**
     * 内存管理dataId的地方
     */
    private DataService dataService;

    public ConfigServerClientManagerImpl(DataService dataService){

        this.dataService = dataService;
    }

    @Override
    public int allGroupSize() {
        // Counts every group of both data types; because allDataGroups swallows failures, an
        // unavailable dataService yields 0 here.
        return allDataGroups().size();
    }

    /**
     * Any failure from dataService is logged and reported as no groups, so allGroupSize and the
     * group filters read 0 instead of throwing.
     */
    private List<GroupId> allDataGroups() {
        try {
            return dataService.allDataGroups(DataService.DATA_TYPE.BOTH);
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Shared by filterGroups, which pages over the returned list, so the list must be fully
     * filtered and sorted before any index range is applied.
     */
    private List<GroupId> filterGroupIds(String dataIdPattern, String groupIdPattern) {
        // length & format
        checkPatterns(dataIdPattern, groupIdPattern);

        Pattern dataIdPn = PatternCache.getPattern(dataIdPattern);
        Pattern groupIdPn = PatternCache.getPattern(groupIdPattern);

        LinkedList<GroupId> groups = new LinkedList<GroupId>();
        for (GroupId g : allDataGroups()) {
            if (dataIdPn.matcher(g.getDataId()).matches() && groupIdPn.matcher(g.getGroupId())
                    .matches()) {
                groups.add(g);
            }
        }
        // Sorting gives paging a fixed order; without it the same start/end could return different
        // groups between calls.
        Collections.sort(groups, new GroupComparator());

        return groups;
    }

    /**
     * Uses the same matching as filterGroupIds but skips the sort, since only the size is
     * returned.
     */
    @Override
    public int countGroups(String dataIdPattern, String groupIdPattern)
     {

        // length & format
        checkPatterns(dataIdPattern, groupIdPattern);

        Pattern dataIdPn = PatternCache.getPattern(dataIdPattern);
        Pattern groupIdPn = PatternCache.getPattern(groupIdPattern);

        LinkedList<GroupId> groups = new LinkedList<GroupId>();
        for (GroupId g : allDataGroups()) {
            if (dataIdPn.matcher(g.getDataId()).matches() && groupIdPn.matcher(g.getGroupId())
                    .matches()) {
                groups.add(g);
            }
        }

        return groups.size();
    }

    /**
     * Unlike the publisher and subscriber filters, the end index is not capped by limit here. A
     * group whose lookup throws is logged and left out, so a page can hold fewer entries than end
     * - start + 1.
     */
    @Override
    public List<PureGroupInfo> filterGroups(String dataIdPattern, String groupIdPattern, String start,
                                            String end)
     {

        // length & format
        checkPatterns(dataIdPattern, groupIdPattern);

        final int[] startEnd = getStartEnd(start, end);
        int s = startEnd[0];
        int e = startEnd[1];

        List<GroupId> groups = filterGroupIds(dataIdPattern, groupIdPattern);
        ArrayList<PureGroupInfo> result = new ArrayList<PureGroupInfo>();

        for (int idx = 0; idx < groups.size(); idx++) {
            try {

                // Indices outside [s, e] are skipped, and both bounds are inclusive;
                // start=1,end=10 keeps the first ten sorted groups.
                if (idx < s || idx > e) {
                    continue;
                }

                GroupId g = groups.get(idx);

                PureGroupInfo pg = exactPureGroupInfo(g.getDataId(), g.getGroupId());
                result.add(pg);

            } catch (Exception ex) {
                logger.error(ex.toString(), ex);
            }
        }

        return result;
    }

    @Override
    public PureGroupInfo exactPureGroupInfo(String dataId, String groupId)
            throws Exception {

        // The lookup always uses the tenant "DEFAULT_TENANT", whatever tenant the matched group
        // was found under.
        GroupId group = GroupId.getSingleton(dataId, groupId, "DEFAULT_TENANT");

        Map<String, Swizzle> datum2data = dataService.getDatumData(group);
        Map<String, List<Object>> result = new HashMap<String, List<Object>>(datum2data.size());

        for (Map.Entry<String, Swizzle> entry : datum2data.entrySet()) {
            String datum = entry.getKey();
            Swizzle data = entry.getValue();
            // Each datum's single Swizzle is wrapped in a one-element list to fit the
            // PureGroupInfo map of lists.
            result.put(datum, Arrays.asList((Object) data));
        }

        return new PureGroupInfo(group.getDataId(), group.getGroupId(), result);
    }

    @Override
    public List<ClientConnection> allNativeConnections()
            throws Exception {

        // The same callable runs on every worker, and each run reads
        // ClientConnectionWorker.getWorker() to walk that worker's native clients.
        List<Future<List<ClientConnection>>> connectionList = ClientConnectionWorkersManager.dispatchToAllWorkers(
                () -> {
                    List<ClientConnection> clients = new LinkedList<ClientConnection>();
                    Iterator<ClientConnection> iter = ClientConnectionWorker.getWorker().nativeClientsIterator();
                    while (iter.hasNext()) {
                        clients.add(iter.next());
                    }
                    return clients;
                });

        List<ClientConnection> result = new LinkedList<ClientConnection>();
        for (Future<List<ClientConnection>> connectionFuture : connectionList) {
            // Blocks on each future in turn; a failed worker's exception propagates out of this
            // method, unlike the publisher and subscriber queries, which log and skip it.
            result.addAll(connectionFuture.get());
        }

        return result;
    }

    /**
     * Returns the originalHostId of each native connection whose originalHostIp matches the
     * pattern, not the IP itself.
     */
    @Override
    public List<String> filterNativeConnections(String ipPattern)
            throws Exception {

        checkPatterns(ipPattern);
        LinkedList<String> result = new LinkedList<String>();
        Pattern ipPn = PatternCache.getPattern(ipPattern);

        for (ClientConnection clientConnection : allNativeConnections()) {
            if (ipPn.matcher(clientConnection.originalHostIp()).matches()) {
                result.add(clientConnection.getOriginalHostId());
            }
        }
        return result;
    }

    @Override
    public List<Connection> filterNativeConnectionAnother(String ipPattern) throws Exception {
        checkPatterns(ipPattern);
        LinkedList<Connection> result = new LinkedList<Connection>();
        Pattern ipPn = PatternCache.getPattern(ipPattern);

        for (ClientConnection clientConnection : allNativeConnections()) {
            if (ipPn.matcher(clientConnection.originalHostIp()).matches()) {
                result.add(clientConnection.getConnection());
            }
        }
        return result;
    }

    @Override
    public List<ClientConnection> allConnections()
            throws Exception {

        // Each worker returns its own allConnectionSnapshot, and the snapshots are concatenated in
        // worker order.
        List<Future<List<ClientConnection>>> connectionList = ClientConnectionWorkersManager.dispatchToAllWorkers(() -> {
            return ClientConnectionWorker.getWorker().allConnectionSnapshot();
        });

        List<ClientConnection> result = new LinkedList<>();
        for (Future<List<ClientConnection>> connectionFuture : connectionList) {
            result.addAll(connectionFuture.get());
        }

        return result;
    }

    /**
     * attention: the parameters 'start' and 'end' has start 1 as the beginning offset,
     * so we need to adjust it to start 0 as the beginning offset if need.
     */
    private int[] getStartEnd(String start, String end) {
        // A null or non-numeric start or end makes parseInt throw NumberFormatException.
        int s = Integer.parseInt(start);
        int e = Integer.parseInt(end);

        // Checked before the shift, so start=0,end=0 passes and selects index 0 only, while
        // start=5,end=3 throws.
        if (s < 0 || e < s) {
            throw new IllegalArgumentException("start=" + s + ", end=" + e);
        }


        // A start of 1 or more is one-based and shifts both bounds down by one; a start of 0 is
        // used as a zero-based index. For example, start=1,end=10 selects indices 0..9,
        // start=11,end=20 selects 10..19 and start=0,end=10 selects 0..10.
        if(1<=s){
            s = s-1;
            e = e-1;
        }


        return new int[] { s, e };
    }

    @SuppressWarnings({ "rawtypes" })
    @Override
    public List<PurePublisherInfo> filterPublishers(String dataIdPattern, String groupIdPattern,
                                                    String tenantPattern, String ipPattern, String start,
                                                    String end)
     {

        // The full matching list is built before paging, so a large result is assembled even when
        // a small page is asked for.
        List<PurePublisherInfo> pubs = satisfiedPublisher(dataIdPattern, groupIdPattern, tenantPattern,
                ipPattern);

        final int[] startEnd = getStartEnd(start, end);
        int s = startEnd[0];
        // The end index is capped at 50000. For example, start=1,end=80000 gives s=0 and e=50000,
        // so at most 50001 publishers are returned.
        int e = limit(startEnd[1]);

        List<PurePublisherInfo> result = new LinkedList<PurePublisherInfo>();

        for (int idx = 0; idx < pubs.size(); idx++) {
            if (idx < s || idx > e) {
                continue;
            }
            result.add(pubs.get(idx));

        }

        logger.info("Invoker params :[" + dataIdPattern + "," + groupIdPattern + "," + tenantPattern
                + "," + ipPattern + "], Method filterPublishers return size : " + result.size());
        return result;
    }

    @SuppressWarnings({ "rawtypes" })
    @Override
    public List<PurePublisherInfo> filterPublishers(String dataIdPattern, String groupIdPattern,
                                                    String ipPattern, String start, String end)
            throws Exception {

        // Same as the six-argument variant, but the tenant is left unconstrained by passing "*".
        List<PurePublisherInfo> pubs = satisfiedPublisher(dataIdPattern, groupIdPattern, ALL_PATTERN,
                ipPattern);

        final int[] startEnd = getStartEnd(start, end);
        int s = startEnd[0];
        int e = limit(startEnd[1]);

        List<PurePublisherInfo> result = new LinkedList<PurePublisherInfo>();

        for (int idx = 0; idx < pubs.size(); idx++) {
            if (idx < s || idx > e) {
                continue;
            }
            result.add(pubs.get(idx));

        }

        logger.info("Invoker params :[" + dataIdPattern + "," + groupIdPattern + "," + ipPattern
                + "], Method filterPublishers return size : " + result.size());
        return result;
    }

    /**
     * Upper bound for the zero-based end index of the paged publisher and subscriber filters;
     * smaller values pass through unchanged.
     */
    private int limit(int i) {
        int maxValue = 50000;
        return i < maxValue ? i : maxValue;
    }

    @Override
    public int countOfPublishers(String dataIdPattern, String groupIdPattern, String tenantPattern,
                                 String ipPattern)
            {

        // Counts every match with no paging or cap, so it can exceed the number a single
        // filterPublishers page can return.
        return satisfiedPublisher(dataIdPattern, groupIdPattern, tenantPattern, ipPattern).size();
    }

    @Override
    public List<PureSubscriberInfo> filterSubscribers(String dataIdPattern, String groupIdPattern,
                                                      String tenantPattern, String ipPattern,
                                                      String start, String end)
            throws Exception {

        // Paged the same way as filterPublishers: the list is filtered first, then cut to [s,
        // min(e, 50000)].
        List<PureSubscriberInfo> subs = satisfiedSubscriber(dataIdPattern, groupIdPattern,
                tenantPattern, ipPattern);

        final int[] startEnd = getStartEnd(start, end);
        int s = startEnd[0];
        int e = limit(startEnd[1]);

        List<PureSubscriberInfo> result = new LinkedList<PureSubscriberInfo>();

        for (int idx = 0; idx < subs.size(); idx++) {
            if (idx < s || idx > e) {
                continue;
            }
            result.add(subs.get(idx));

        }

        logger.info("Invoker params :[" + dataIdPattern + "," + groupIdPattern + ","
                + tenantPattern + "," + ipPattern + "], Method filterSubscribers return size: "
                + result.size());
        return result;
    }

    @Override
    public List<PureSubscriberInfo> filterSubscribers(String dataIdPattern, String groupIdPattern, String ipPattern,
                                                      String start, String end) {

        // Tenant is left as "*", so satisfiedSubscriber throws when dataIdPattern, groupIdPattern
        // and ipPattern are also all "*".
        List<PureSubscriberInfo> subs = satisfiedSubscriber(dataIdPattern, groupIdPattern, ALL_PATTERN, ipPattern);
        final int[] startEnd = getStartEnd(start, end);
        int s = startEnd[0];
        int e = limit(startEnd[1]);

        List<PureSubscriberInfo> result = new LinkedList<PureSubscriberInfo>();

        for (int idx = 0; idx < subs.size(); idx++) {
            if (idx < s || idx > e) {
                continue;
            }
            result.add(subs.get(idx));
        }

        logger.info("Invoker params :[" + dataIdPattern + "," + groupIdPattern + "," + "," + ipPattern
                + "], Method filterSubscribers return size: " + result.size());
        return result;
    }

    @Override
    public int countOfSubscribers(String dataIdPattern, String groupIdPattern, String tenantPattern,
                                  String ipPattern) throws Exception {

        // Counts every subscriber that matches, with no paging or cap.
        return satisfiedSubscriber(dataIdPattern, groupIdPattern, tenantPattern, ipPattern).size();
    }

    @Override
    public PurePublisherInfo exactPublisher(String dataId, String clientId, String ip) {

        // dataId and ip are used as patterns, so a value containing "*" may match several
        // publishers; only those with this clientId are kept.
        List<PurePublisherInfo> pubs = satisfiedPublisher(dataId, ALL_PATTERN, ALL_PATTERN, ip);
        pubs.removeIf(pub -> !StringUtils.equals(clientId, pub.getClientId()));

        // When several publishers share the clientId, the first in satisfiedPublisher's order is
        // returned; if none match, the result is null.
        return pubs.isEmpty() ? null : pubs.get(0);
    }

    @Override
    public PureSubscriberInfo exactSubscriber(String dataId, String clientId, String ip) throws Exception {

        // Matches only on the dataId and ip patterns, and the first match or null is returned. A
        // call with dataId="*" and ip="*" throws, because all four patterns are then "*".
        List<PureSubscriberInfo> subs = satisfiedSubscriber(dataId, ALL_PATTERN, ALL_PATTERN, ip);

        return subs.isEmpty() ? null : subs.get(0);
    }

    /**
     * Publishers are read from naming-service instances, not from connections: only namespaces
     * reported by live connections are searched. The resulting list is not sorted; its order
     * follows the namespace set's iteration and each service's instance list.
     */
    public List<PurePublisherInfo> satisfiedPublisher(
            String dataIdPattern, String groupIdPattern, String tenantPattern, String ipPattern) {

        // The tenant pattern is checked here too, unlike in satisfiedSubscriber; there is no
        // all-"*" check, so a fully open query is allowed.
        checkPatterns(dataIdPattern, groupIdPattern, ipPattern, tenantPattern);

        ServiceManager serviceManager = ServiceHolder.getServiceManager();
        Pattern dataIdPn = PatternCache.getPattern(dataIdPattern);
        Pattern groupIdPn = PatternCache.getPattern(groupIdPattern);
        Pattern ipPn = PatternCache.getPattern(ipPattern);
        Pattern tenantPn = PatternCache.getPattern(tenantPattern);

        // A set, so a namespace reported by connections on several workers is scanned only once.
        Set<String> namespaceIdSet = new HashSet<>();
        List<Future<Set<String>>> futures = ClientConnectionWorkersManager.dispatchToAllWorkers(() -> {
            Set<String> namespaceIds = new HashSet<>();
            for (ClientConnection client : ClientConnectionWorker.getWorker().allConnectionSnapshot()) {
                // Every connection in the snapshot is cast to RichClientConnection to get its
                // namespace ids, including the default one.
                RichClientConnection richClientConnection = (RichClientConnection) client;
                namespaceIds.addAll(richClientConnection.getNamespaceIdsAndDefaultWithNacos());
            }
            return namespaceIds;
        });
        for (Future<Set<String>> future : futures) {
            try {
                namespaceIdSet.addAll(future.get());
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
        }

        List<Instance> instanceList = new LinkedList<>();

        namespaceIdSet.forEach((namespace) -> {
            Collection<com.alibaba.nacos.naming.core.Service> services = serviceManager.getServiceMap(namespace).values();
            services.forEach((com.alibaba.nacos.naming.core.Service service) -> {
                // The argument true is passed to allIPs for every service, and services with no
                // instances contribute nothing.
                List<Instance> instances = service.allIPs(true);
                if (instances == null || instances.isEmpty()) {
                    return;
                }
                instances.forEach(instance -> {
                    String originalHostId = instance.getMetadata().get("originalHostId");
                    // Instances without an originalHostId are dropped, since that value becomes
                    // the publisher's hostId and is matched against the ip pattern.
                    if (StringUtils.isEmpty(originalHostId)) {
                        return;
                    }
                    instanceList.add(instance);
                });
            });
        });

        List<PurePublisherInfo> pubs = new LinkedList<>();
        Filter.ClientFilter filter = new Filter.ClientFilter(dataIdPn, groupIdPn, ipPn, tenantPn);
        instanceList.forEach(instance -> {
            // The naming-service service name and tenant are converted back to config-server
            // dataId and namespace before matching, so the patterns apply to config-server names.
            String dataId = NacosServiceDataSourceExchange
                    .getConfigServerServiceName(instance.getServiceName());
            String groupId = instance.getMetadata().get("groupId");
            String originalHostId = instance.getMetadata().get("originalHostId");
            String tenant = NacosServiceDataSourceExchange
                    .getConfigServerNamespace(instance.getTenant());

            if (!filter.accept(dataId, groupId, originalHostId, tenant)) {
                return;
            }


            PurePublisherInfo info = new PurePublisherInfo();
            info.setDataId(dataId);
            info.setHostId(originalHostId);
            info.setGroups(Arrays.asList(groupId));
            info.setTenant(tenant);
            info.setPersistent(false);
            // Boolean.valueOf(null) is false, so an instance without the isNativePublisherInstance
            // flag is reported as a cluster publisher; only the value "true" marks it native.
            info.setClusterPublisher(!Boolean.valueOf(instance.getMetadata().get("isNativePublisherInstance")));
            info.setDatumId(instance.getMetadata().get("datumId"));
            info.setClientId(instance.getMetadata().get("clientId"));
            // The instance's serviceInstanceMetadata string becomes the publisher's single data
            // item.
            info.setData(Arrays.asList(new Swizzle(instance.getMetadata().get("serviceInstanceMetadata"))));
            pubs.add(info);
        });
        return pubs;
    }

    /**
     * Guards satisfiedSubscriber against a query with every pattern "*", which would gather every
     * subscription on the server.
     */
    @SuppressWarnings({ "rawtypes" })
    private void filterQueryParameters(String dataIdPattern,
                                       String groupIdPattern, String tenantPattern, String ipPattern) {
        if (ALL_PATTERN.equals(dataIdPattern) && ALL_PATTERN.equals(groupIdPattern)
                && ALL_PATTERN.equals(tenantPattern) && ALL_PATTERN.equals(ipPattern)) {

            throw new IllegalArgumentException("sdk queryParameters can not to be *,*,*");
        }
    }

    /**
     * Each given pattern must be shorter than MAX_PATTERN_LENGTH and have at most a leading and a
     * trailing "*"; the first pattern that fails throws IllegalArgumentException.
     */
    private static void checkPatterns(String... patterns) {
        // A call with no arguments accepts nothing to check and returns at once.
        if (patterns == null || patterns.length == 0) {
            return;
        }

        for (String pattern : patterns) {
            if (pattern.length() >= MAX_PATTERN_LENGTH) {
                throw new IllegalArgumentException(
                    "sdk pattern longer than " + MAX_PATTERN_LENGTH + " characters: " + pattern);
            }

            if (!CHECK_PATTERN.matcher(pattern).matches()) {
                throw new IllegalArgumentException("malformed sdk pattern: " + pattern);
            }
        }
    }

    /**
     * Each worker copies every subscription of every connection in its snapshot into a
     * PureSubscriberInfo, and the merged list is then pruned by the filter. The tenant pattern is
     * compiled but not passed to checkPatterns.
     */
    public List<PureSubscriberInfo> satisfiedSubscriber(
            String dataIdPattern, String groupIdPattern, String tenantPattern, String ipPattern) {

        // if all params are "*", throws exception
        filterQueryParameters(dataIdPattern, groupIdPattern, tenantPattern, ipPattern);

        // check illegal *
        checkPatterns(dataIdPattern, groupIdPattern, ipPattern);

        Pattern dataIdPn = PatternCache.getPattern(dataIdPattern);
        Pattern groupIdPn = PatternCache.getPattern(groupIdPattern);
        Pattern ipPn = PatternCache.getPattern(ipPattern);
        Pattern tenantPn = PatternCache.getPattern(tenantPattern);

        Filter.ClientFilter filter = new Filter.ClientFilter(dataIdPn, groupIdPn, ipPn, tenantPn);

        // Each worker builds its list independently, so no collection is shared between the worker
        // threads.
        List<Future<List<PureSubscriberInfo>>> futures = ClientConnectionWorkersManager.dispatchToAllWorkers(
                () -> {
                    List<PureSubscriberInfo> workerSubs = new LinkedList<PureSubscriberInfo>();
                    for (ClientConnection client : ClientConnectionWorker.getWorker().allConnectionSnapshot()) {
                        for (Map.Entry<GroupId, SubInfo> entry : client.getUnmodifiableSubData().entrySet()) {
                            PureSubscriberInfo info = new PureSubscriberInfo();
                            info.setDataId(entry.getKey().getDataId());
                            info.setGroups(Arrays.asList(entry.getKey().getGroupId()));
                            info.setTenant(entry.getKey().getTenant());
                            info.setHostId(client.getOriginalHostId());
                            // The clientId is whatever client.isSubscriber returns for this
                            // subscription's GroupId.
                            info.setClientId(client.isSubscriber(entry.getKey()));
                            info.setDatumId(entry.getValue().getDatumId());
                            workerSubs.add(info);
                        }
                    }
                    return workerSubs;
                });

        List<PureSubscriberInfo> subs = new LinkedList<PureSubscriberInfo>();
        for (Future<List<PureSubscriberInfo>> future : futures) {
            try {
                subs.addAll(future.get());
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
        }

        // Filtering happens after all workers finish, so the workers copy every subscription
        // whether or not it matches.
        Iterator<PureSubscriberInfo> iter = subs.iterator();
        while (iter.hasNext()) {
            if (!filter.accept(iter.next())) {
                iter.remove();
            }
        }
        return subs;
    }

    @Override
    public ServerStatus getServerStatus()
        throws Exception
    {

        ServerStatCount total = totalCount();
        ServerStatus ss = new ServerStatus();
        // The publisher total adds native and cluster publishers, while the connection count
        // covers native clients only.
        ss.setPublisherCount(total.nativePubCount + total.clusterPubCount);
        ss.setSubscriberCount(total.subscriberCount);
        ss.setConnectionCount(total.nativeClientCount);
        // Goes through allGroupSize, so a dataService failure shows as 0 groups instead of an
        // exception.
        ss.setGroupCount(this.allGroupSize());
        return ss;
    }

    @Override
    public String getServerStatusDescription()
        throws Exception
    {

        ServerStatCount total = totalCount();
        StringBuilder sb = new StringBuilder();
        sb.append("nativePubCount=").append(total.nativePubCount);
        sb.append(", clusterPubCount=").append(total.clusterPubCount);
        sb.append(", subscriberCount=").append(total.subscriberCount);
        sb.append(", nativeClientCount=").append(total.nativeClientCount);
        sb.append(", clusterClientCount=").append(total.clusterClientCount);
        // Calls dataService directly, so a failure here throws, unlike getServerStatus. Each count
        // is a separate call, so the two group counts come from different reads.
        sb.append(", allGroupCount=")
          .append(dataService.allDataGroups(DataService.DATA_TYPE.BOTH).size());
        sb.append(", persistGroupCount=")
          .append(dataService.allDataGroups(DataService.DATA_TYPE.PERSIST).size());
        return sb.toString();
    }


    /**
     * Adds one WorkerCountTask result per worker; an exception from any future propagates and no
     * partial total is returned.
     */
    private ServerStatCount totalCount()
        throws Exception
    {

        List<Future<ServerStatCount>> futures = ClientConnectionWorkersManager.dispatchToAllWorkers(
                new WorkerCountTask());

        ServerStatCount total = new ServerStatCount();
        for (Future<ServerStatCount> future : futures) {
            ServerStatCount count = future.get();

            total.nativePubCount += count.nativePubCount;
            total.clusterPubCount += count.clusterPubCount;
            total.subscriberCount += count.subscriberCount;

            total.nativeClientCount += count.nativeClientCount;
            total.clusterClientCount += count.clusterClientCount;
        }
        return total;
    }

    /**
     * Counted on each worker through ClientConnectionWorker.getWorker(). Native clients add to the
     * publisher, subscriber and client counts, while cluster clients add only to the cluster
     * publisher and cluster client counts.
     */
    public class WorkerCountTask
            implements
            Callable<ServerStatCount> {

        @Override
        public ServerStatCount call() {
            ServerStatCount counts = new ServerStatCount();

            Iterator<ClientConnection> iter = ClientConnectionWorker.getWorker().nativeClientsIterator();
            while (iter.hasNext()) {
                ClientConnection client = iter.next();
                counts.nativeClientCount++;
                counts.nativePubCount += client.pubCount();
                // Subscribers are counted only on native clients; cluster clients add none.
                counts.subscriberCount += client.subCount();
            }

            Iterator<ClientConnection> clusterIter = ClientConnectionWorker.getWorker().clusterClientsIterator();
            while (clusterIter.hasNext()) {
                counts.clusterClientCount++;
                counts.clusterPubCount += clusterIter.next().pubCount();
            }
            return counts;
        }

    }

    /**
     * Mutable holder filled by WorkerCountTask on each worker and then summed field by field in
     * totalCount.
     */
    public class ServerStatCount {

        public int nativePubCount     = 0;
        public int clusterPubCount    = 0;
        public int subscriberCount    = 0;
        public int nativeClientCount  = 0;
        public int clusterClientCount = 0;
    }

    @Override
    public void removeData(String dataId, String groupId) {
        // Removes nothing; the new Exception is logged so that the caller's stack trace is
        // recorded.
        logger.warn("can not remove persist group data", new Exception());
    }


    /**
     * Finds connections whose datumId matches the pattern, then scans the naming-service instances
     * in that connection's namespaces for ones with the same originalHostId. The datumId pattern
     * is not passed to checkPatterns.
     */
    @Override
    public List<PubMetaData> queryPubDataByDatumId(String datumId) {

        final Pattern datumIdPn = PatternCache.getPattern(datumId);
        ServiceManager serviceManager = ServiceHolder.getServiceManager();

        List<Future<List<PubMetaData>>> futures = ClientConnectionWorkersManager.dispatchToAllWorkers(new Callable<List<PubMetaData>>() {
            @Override
            public List<PubMetaData> call() {
                List<PubMetaData> pubs = new LinkedList<PubMetaData>();
                List<ClientConnection> clientConnections = ClientConnectionWorker.getWorker().allConnectionSnapshot();
                for (ClientConnection client : clientConnections) {
                    RichClientConnection richClientConnection = (RichClientConnection) client;
                    String clientDatumId = richClientConnection.getDatumId();
                    // Connections without a datumId never match, whatever the pattern is.
                    if (clientDatumId == null || !datumIdPn.matcher(clientDatumId).matches()) {
                        continue;
                    }

                    logger.info(client.toString() + ";\t, source id=" + datumId + "; target=" + clientDatumId);

                    // The service map is read from the shared ServiceManager inside each worker's
                    // callable, and pubs is local to that callable.
                    richClientConnection.getNamespaceIdsAndDefaultWithNacos().forEach(namespace -> {
                        Collection<com.alibaba.nacos.naming.core.Service> services = serviceManager.getServiceMap(namespace).values();
                        if (services == null || services.isEmpty()) {
                            return;
                        }
                        services.forEach(service -> {
                            List<Instance> instanceList = service.allIPs(true);
                            if (instanceList == null || instanceList.isEmpty()) {
                                return;
                            }
                            for (Instance instance : instanceList) {
                                // An instance belongs to this connection only when its
                                // originalHostId metadata equals the connection's originalHostId.
                                if (!richClientConnection.getOriginalHostId().equals(instance.getMetadata().get("originalHostId"))) {
                                    continue;
                                }
                                PubMetaData info = new PubMetaData();
                                info.setDataId(NacosServiceDataSourceExchange
                                        .getConfigServerServiceName(service.getName()));
                                info.setDatumId(clientDatumId);
                                // The group comes from the service's metadata, not the instance's,
                                // and the tenant comes from the service's namespace converted to a
                                // config-server namespace.
                                info.setGroup(service.getMetadata().get("groupId"));
                                info.setTenant(NacosServiceDataSourceExchange
                                        .getConfigServerNamespace(service.getNamespaceId()));
                                pubs.add(info);
                                // Stops after the first matching instance, so each service adds at
                                // most one entry per connection, however many of its instances
                                // share that host id.
                                break;
                            }
                        });
                    });
                }
                return pubs;
            }

        });

        List<PubMetaData> pubs = new LinkedList<PubMetaData>();
        for (Future<List<PubMetaData>> future : futures) {
            try {
                pubs.addAll(future.get());
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
        }

        return pubs;
    }
    /**
     * Matches the pattern against the datumId stored in each subscription's SubInfo, not against
     * the connection's datumId as queryPubDataByDatumId does.
     */
    @Override
    public List<SubMetaData> querySubDataByDatumId(String datumId) {

        final Pattern datumIdPn = PatternCache.getPattern(datumId);

        List<Future<List<SubMetaData>>> futures = ClientConnectionWorkersManager.dispatchToAllWorkers(
                () -> {
                    List<SubMetaData> workerSubs = new LinkedList<SubMetaData>();
                    for (ClientConnection client : ClientConnectionWorker.getWorker().allConnectionSnapshot()) {
                        for (Map.Entry<GroupId, SubInfo> entry : client.getUnmodifiableSubData().entrySet()) {
                            String subDatumId = entry.getValue().getDatumId();
                            // Subscriptions without a datumId are skipped.
                            if (subDatumId == null || !datumIdPn.matcher(subDatumId).matches()) {
                                continue;
                            }
                            SubMetaData info = new SubMetaData();
                            GroupId group = entry.getKey();
                            info.setDataId(group.getDataId());
                            info.setGroup(group.getGroupId());
                            info.setDatumId(subDatumId);
                            info.setTenant(group.getTenant());
                            workerSubs.add(info);
                        }
                    }
                    return workerSubs;
                });

        List<SubMetaData> subs = new LinkedList<SubMetaData>();
        for (Future<List<SubMetaData>> future : futures) {
            try {
                subs.addAll(future.get());
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
        }

        return subs;
    }
}
