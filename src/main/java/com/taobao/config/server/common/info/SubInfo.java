/*
 * Records one subscriber's registration: group, client and datum, all fixed at construction.
 */
package com.taobao.config.server.common.info;

/**
 * @ClassName: SubInfo
 */
public class SubInfo {
    private final String  datumId;

    private final GroupId group;
    private final String  clientId;

    public SubInfo(GroupId group, String clientId, String datumId) {
        this.group = group;
        this.clientId = clientId;
        // A null datumId becomes "DEFAULT_DATUMID", matching PubInfo.
        this.datumId = datumId == null ? "DEFAULT_DATUMID" : datumId;

    }

    /**
     * @return the datumId
     */
    public String getDatumId() {
        return datumId;
    }

    /**
     * @return the group
     */
    public GroupId getGroup() {
        return group;
    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }
}
