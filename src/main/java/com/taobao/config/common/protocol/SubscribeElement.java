package com.taobao.config.common.protocol;

/**
 * A client subscribes to the data of dataId and group; they are pushed to it as UserDataElements
 * addressed to clientId.
 */
public class SubscribeElement extends GroupElement {

    private static final long serialVersionUID = 1L;

    public final String clientId;

    public final String datumId;

    public SubscribeElement(String clientId, String dataId, String group, String tenant, String datumId) {
        super(dataId, group, tenant);
        this.clientId = clientId;
        this.datumId = datumId;
    }
}
