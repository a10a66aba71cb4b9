/*
 * Builds a PubInfo from a group, client id, datum id, data list and revision; the implementation
 * picks the concrete type.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PubInfo;

import java.util.List;

public interface IPubInfoFactory {
    PubInfo newPubInfo(GroupId group, String clientId, String datumId, List<Swizzle> data, Revision revision);
}
