/*
 * Builds the PubInfo record for one publisher: the group, client and datum ids go into the
 * PubInfo, and the client's swizzle payload is converted into a service data string and stored
 * with the given revision as its RevisedData.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.PubInfo;
import com.taobao.config.server.common.info.RevisedData;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public final class PubInfoFactory implements IPubInfoFactory {
    
    @Override
    public PubInfo newPubInfo(GroupId group, String clientId, String datumId, List<Swizzle> data, Revision revision) {
        PubInfo pubInfo = new PubInfo(group, clientId, datumId);
        String instanceInfo = NacosServiceDataSourceExchange.parseServiceData(data);
        pubInfo.setRevisedData(new RevisedData(instanceInfo, revision));
        return pubInfo;
    }
}
