package com.taobao.config.common.protocol;

/**
 * A client withdraws what it published under dataId and group.
 */
public class UnpublishElement extends GroupElement {

    private static final long serialVersionUID = 1L;

    public UnpublishElement(String dataId, String group, String tenant) {
        super(dataId, group, tenant);
    }
}
