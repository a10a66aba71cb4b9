/*
 * Records one publisher's registration: the group, the client and the datum it publishes, plus the
 * latest revised data it sent. The group is fixed at construction, while the data starts with a
 * null payload at the uninitialized revision and is later replaced whole through setRevisedData.
 */
package com.taobao.config.server.common.info;

import com.taobao.config.common.Revision;

public class PubInfo {

    private final GroupId    group;
    private String           datumId;
    private String           clientId;
    private RevisedData      data;

    public PubInfo(GroupId group, String clientId, String datumId) {
        this.group = group;
        this.clientId = clientId;
        // A null datumId falls back to the literal "DEFAULT_DATUMID", the same default SubInfo
        // uses.
        this.datumId = datumId == null ? "DEFAULT_DATUMID" : datumId;
        // Gives getRevisedData a non-null value even before anything has been published.
        this.data = new RevisedData(null, Revision.UNINITIALIZED_REVISION);
    }

    /**
     * @return the datumId
     */
    public String getDatumId() {
        return datumId;
    }

    /**
     * @return the data
     */
    public RevisedData getRevisedData() {
        return data;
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

    /**
     * @param data the data
     */
    public void setRevisedData(RevisedData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PubInfo{" + "group=" + group + ", datumId='" + datumId + '\'' + ", clientId='"
               + clientId + '\'' + ", data=" + data + '}';
    }

}
