/*
 * Serializable snapshot of four counts, for publishers, subscribers, connections and groups, each
 * filled through its own setter; a count that is never set stays zero.
 */
package com.taobao.config.server.common.dataobject;

import java.io.Serializable;

/**
 * Counts of publishers, subscribers, native connections and groups of this server.
 */
public class ServerStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    private int               publisherCount;
    private int               subscriberCount;
    private int               connectionCount;
    private int               groupCount;

    public void setPublisherCount(int publisherCount) {
        this.publisherCount = publisherCount;
    }

    public void setSubscriberCount(int subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public void setConnectionCount(int connectionCount) {
        this.connectionCount = connectionCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }
}
