/*
 * Adds to the client description a publisher's persistence and cluster flags, its datum id and its
 * data, the data kept as Swizzles so they travel as bytes without being decoded.
 */
package com.taobao.config.server.common.dataobject;

import com.taobao.config.common.protocol.Swizzle;

import java.util.List;

/**
 * A publisher's part in one group: its client info plus the data it publishes.
 */
public class PurePublisherInfo extends PureClientInfo {

    private static final long serialVersionUID = 1L;
    private boolean           persistent;
    private boolean           clusterPublisher;
    private String            datumId;
    private List<Swizzle>     data;

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setClusterPublisher(boolean clusterPublisher) {
        this.clusterPublisher = clusterPublisher;
    }

    public void setDatumId(String datumId) {
        this.datumId = datumId;
    }

    public void setData(List<Swizzle> data) {
        this.data = data;
    }
}
