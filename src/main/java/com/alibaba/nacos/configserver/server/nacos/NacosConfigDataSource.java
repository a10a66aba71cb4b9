/*
 * Fills the DataSource role for Nacos-backed groups without holding any data. Subscriptions are
 * ignored, every data query returns null, and the group listing is empty. Callers must therefore
 * handle a null list or map from these queries.
 */
package com.alibaba.nacos.configserver.server.nacos;

import com.alibaba.nacos.configserver.server.misc.DataSource;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class NacosConfigDataSource implements DataSource {

    @Override
    public void addSubscriber(ClientConnection client, GroupId group, String clientId, String datumId) {

    }

    @Override
    public List<Swizzle> getData(GroupId group) throws Exception {
        return null;
    }

    @Override
    public List<Swizzle> getPushData(GroupId group) throws Exception {
        return null;
    }

    @Override
    public List<Swizzle> getSplitPushData(GroupId group) throws Exception {
        return null;
    }

    @Override
    public Map<String, Swizzle> getDatumData(GroupId group) throws Exception {
        return null;
    }

    @Override
    public List<GroupId> allDataGroups() throws Exception {
        // This list is immutable, so callers may iterate it but must not add to it.
        return Collections.emptyList();
    }
}
