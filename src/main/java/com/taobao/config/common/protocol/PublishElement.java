package com.taobao.config.common.protocol;

import com.taobao.config.common.Revision;

import java.util.List;

/**
 * A client publishes data under dataId and group: the publisher's clientId, the datum the data
 * belong to, the data and their revision.
 */
public class PublishElement extends GroupElement {

    private static final long serialVersionUID = 1L;

    public final String clientId;

    public final String datumId;

    public final List<Swizzle> data;

    public final Revision revision;

    public PublishElement(String clientId, String dataId, String group, String tenant, String datumId,
                          List<Swizzle> data, Revision revision) {
        super(dataId, group, tenant);
        this.clientId = clientId;
        this.datumId = datumId;
        this.data = data;
        this.revision = revision;
    }
}
