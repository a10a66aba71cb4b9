/*
 * Subscriber description that adds a datum id to the client fields inherited from PureClientInfo,
 * with a plain getter and setter.
 */
package com.taobao.config.server.common.dataobject;

public class PureSubscriberInfo extends PureClientInfo {

    private static final long                   serialVersionUID = 2848929355524695467L;
    private String                              datumId;

    public String getDatumId() {
        return datumId;
    }

    public void setDatumId(String datumId) {
        this.datumId = datumId;
    }

}
