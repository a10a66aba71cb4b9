/*
 * Keeps, for each non-persistent group, a queue of the client connections publishing to it, and
 * builds group data from those connections on request. Publish, unpublish and client-disconnect
 * events arrive through onEvent and are queued. One daemon thread takes them in order, updates the
 * group-to-connections map and fires a GroupDataChangedEvent for each affected group. Readers run
 * on caller threads against the same concurrent map and queues. On a mini-unit server role,
 * readers narrow contributors to clients whose original config server IP is a current cluster
 * member, when any exist.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.event.AbstractEventListener;
import com.alibaba.nacos.configserver.server.event.Event;
import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.UnitService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicesDataEventListener extends AbstractEventListener {

    private static final Logger log = LoggerFactory.getLogger(ServicesDataEventListener.class);

    /**
     * Unbounded, so onEvent never blocks or drops an event; pendingCount reports the backlog.
     */
    private final BlockingQueue<Event> dataEventQueue = new LinkedBlockingQueue<Event>();

    private final ConcurrentHashMap<GroupId, ConcurrentLinkedQueue<ClientConnection>> group2conns = new ConcurrentHashMap<>();

    public ServicesDataEventListener() {
        // The consumer starts in the constructor and loops for the life of the process; as a
        // daemon it does not hold the JVM open.
        Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            thread.setName(getClass().getCanonicalName());
            return thread;
        }).execute(() -> run0());
    }

    public List<GroupId> allDataGroup() {
        // Returns a copy of the keys. Groups are not removed when their last contributor leaves,
        // and readers add empty entries, so groups without publishers can appear.
        return new ArrayList<>(group2conns.keySet());
    }

    @Override
    public List<Class<? extends Event>> interest() {
        List<Class<? extends Event>> types = new ArrayList<>();
        types.add(Events.NonPersistDataPublishedEvent.class);
        types.add(Events.NonPersistPublisherRemovedEvent.class);
        types.add(Events.ClientDisconnectedEvent.class);
        return types;
    }

    @Override
    public void onEvent(Event event) {
        dataEventQueue.offer(event);
    }

    public int pendingCount() {
        return dataEventQueue.size();
    }

    private void run0() {
        while (true) {
            try {
                // take blocks until an event arrives, so events are handled one at a time in
                // arrival order; types not listed below are ignored.
                Event event = dataEventQueue.take();
                if (event instanceof Events.NonPersistDataPublishedEvent) {
                    Events.NonPersistDataPublishedEvent evt = (Events.NonPersistDataPublishedEvent) event;
                    processPublish(evt.client, evt.group);
                } else if (event instanceof Events.NonPersistPublisherRemovedEvent) {
                    Events.NonPersistPublisherRemovedEvent evt = (Events.NonPersistPublisherRemovedEvent) event;
                    processUnPublish(evt.client, evt.group);
                } else if (event instanceof Events.ClientDisconnectedEvent) {
                    Events.ClientDisconnectedEvent evt = (Events.ClientDisconnectedEvent) event;
                    processRemoveClient(evt.client);
                }
            } catch (Exception e) {
                // Catching every Exception keeps the loop alive; the failing event is not retried.
                log.warn("[data-merge-error] " + e.toString(), e);
            }
        }
    }

    public void processPublish(ClientConnection client, GroupId group) {
        Queue<ClientConnection> contributors = groupContributors(group);
        // The contains check keeps each connection at most once per group. The change event fires
        // even when the client was already present.
        if (!contributors.contains(client)) {
            contributors.add(client);
        }
        EventDispatcher.fireEvent(new Events.GroupDataChangedEvent(group));
    }

    public void processUnPublish(ClientConnection client, GroupId group) {
        Queue<ClientConnection> contributors = groupContributors(group);
        // Removing a client that is not in the queue changes nothing, but the change event is
        // still fired.
        contributors.remove(client);
        EventDispatcher.fireEvent(new Events.GroupDataChangedEvent(group));
    }

    public void processRemoveClient(ClientConnection client) {
        // Each group the client still lists as a publisher group is unpublished in turn, firing
        // one change event per group.
        Iterator<GroupId> groupIter = client.publisherGroupsIteratorR();
        while (groupIter.hasNext()) {
            processUnPublish(client, groupIter.next());
        }
    }

    protected ConcurrentLinkedQueue<ClientConnection> groupContributors(GroupId group) {
        // Returns the group's queue, creating an empty one if absent. putIfAbsent returns null
        // when this call inserted, so the map is read again. Otherwise the queue another thread
        // inserted first is used, so concurrent callers share one queue.
        ConcurrentLinkedQueue<ClientConnection> result = group2conns.get(group);
        if (null == result) {
            result = group2conns.putIfAbsent(group, new ConcurrentLinkedQueue<ClientConnection>());
            if (null == result) {
                return group2conns.get(group);
            }
        }
        return result;
    }

    public Map<String, Swizzle> getDatumData(GroupId group) {
        Collection<ClientConnection> contributors = groupContributors(group);

        // Keys are original host ids; two contributors sharing one keep only the later in
        // iteration order.
        Map<String, Swizzle> result = new HashMap<String, Swizzle>(contributors.size());
        if (contributors.isEmpty()) {
            return result;
        }

        if (UnitService.isMini(ConfigSetting.serverrole)) {
            contributors = processMiniUnit(group, contributors);
        }

        for (ClientConnection client : contributors) {
            result.put(client.getOriginalHostId(), client.groupData(group));
        }
        return result;
    }

    private Collection<ClientConnection> processMiniUnit(GroupId group, Collection<ClientConnection> contributors) {
        List<ClientConnection> miniContributors = new ArrayList<ClientConnection>();
        for (ClientConnection client : contributors) {
            // The cluster member list is fetched again for each contributor.
            if (ServiceHolder.getClusterService().getClusterMemberIPs().contains(client.originalCsIp)) {
                miniContributors.add(client);
            }
        }
        // If no contributor came from a cluster member, the full set is kept rather than returning
        // nothing.
        if (miniContributors.size() > 0) {
            log.info("[mini-contributors] {}, size={}", group, miniContributors.size());
            contributors = miniContributors;
        }
        return contributors;
    }

    public List<ClientConnection> getConnectionData(GroupId group) {
        List<ClientConnection> result = new ArrayList<ClientConnection>();
        Collection<ClientConnection> contributors = groupContributors(group);
        if (contributors.isEmpty()) {
            return result;
        }
        String role = ConfigSetting.serverrole;
        if (UnitService.isMini(role)) {
            contributors = processMiniUnit(group, contributors);
        }

        for (ClientConnection client : contributors) {
            // Only native clients are returned. A native client whose connection has dropped is
            // unpublished from all its groups here on the caller thread and left out.
            // ConcurrentLinkedQueue iterators are weakly consistent, so removing it while
            // iterating does not throw.
            if (client.isNative()) {
                if (client.getConnection().isConnected()) {
                    result.add(client);
                } else {
                    processRemoveClient(client);
                }
            }
        }
        return result;
    }

}
