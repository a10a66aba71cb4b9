/*
 * Serializable bean describing one client's part in a data id: data id, groups, tenant, host id
 * and client id, each with a getter and setter. PurePublisherInfo extends it with publisher
 * fields, and the publisher queries in the tests read host id, groups and tenant back from it.
 */
package com.taobao.config.server.common.dataobject;

import java.io.Serializable;
import java.util.List;

/**
 * A client's part in one group, as the query actions report it.
 */
public class PureClientInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String            dataId;
    /**
     * Kept as a list; in the publisher query the tests run it comes back as a one-entry list
     * holding the group.
     */
    private List<String>      groups;
    private String            tenant;
    private String            hostId;
    private String            clientId;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
