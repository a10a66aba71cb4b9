/*
 * Message element carrying one client's sync payload: the originating host id, lists of client,
 * data, group and datum ids, tenants and revised data, plus two boolean flags and the server role.
 * All fields are public and final and are set once in the constructor. getClientIp derives the IP
 * from the stored host id.
 */
package com.taobao.config.server.common;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.taobao.config.common.protocol.ProtocolElement;
import com.taobao.config.common.protocol.ProtocolElementUid;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.RevisedData;

import java.util.List;

public class SyncClientElement implements ProtocolElement {

    private static final long    serialVersionUID = 1L;

    public final String          originalHostId;
    public final List<String>    clientIds;
    public final List<String>    dataIds;
    public final List<String>    groupIds;
    public final List<RevisedData>    datas;
    public final List<String>    datumIds;
    public final List<String>    tenants;
    public final String          serverRole;
    public final boolean         iamSkyWalker;
    public final boolean         iamSkyWalker2;


    /**
     * Argument order differs from field order: datumIds comes before datas, and tenants sits
     * between the two flags, so positional calls must follow this signature.
     */
    public SyncClientElement(String originalHostId, List<String> clientIds, List<String> dataIds,
                             List<String> groupIds, List<String> datumIds, List<RevisedData> datas,
                             boolean iamSkyWalker, List<String> tenants, boolean iamSkyWalker2) {
        this.originalHostId = originalHostId;
        this.clientIds = clientIds;
        this.dataIds = dataIds;
        this.groupIds = groupIds;
        this.datas = datas;
        this.datumIds = datumIds;
        this.tenants = tenants;
        // Read from the static ConfigSetting.serverrole at construction, so the element keeps the
        // role in force when it was built.
        this.serverRole = ConfigSetting.serverrole;
        this.iamSkyWalker = iamSkyWalker;
        this.iamSkyWalker2 = iamSkyWalker2;
    }

    public ProtocolElementUid uid() {
        return null;
    }

    public String getClientIp() {
        return ClientConnection.originalHostIp(this.originalHostId);
    }
}
