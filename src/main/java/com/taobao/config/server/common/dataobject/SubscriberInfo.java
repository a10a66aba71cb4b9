/*
 * Declares its own datumId field, which hides the one in PureSubscriberInfo, so these accessors
 * never read or write the parent's value.
 */
package com.taobao.config.server.common.dataobject;

public class SubscriberInfo extends PureSubscriberInfo {

    private static final long                   serialVersionUID = 1L;
    private String                              datumId;

    public String getDatumId() {
        return datumId;
    }

    public void setDatumId(String datumId) {
        this.datumId = datumId;
    }

}
