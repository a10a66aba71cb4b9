/*
 * Serializable record of the data id, group, tenant and datum id under which a datum is published;
 * each is filled by its own setter, and the class offers no getters.
 */
package com.taobao.config.server.common.dataobject;

import java.io.Serializable;

/**
 * Where a publisher found by its datum id publishes.
 */
public class PubMetaData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String            dataId;
    private String            group;
    private String            tenant;
    private String            datumId;

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void setDatumId(String datumId) {
        this.datumId = datumId;
    }
}
