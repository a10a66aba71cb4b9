/*
 * Declares a data-access contract keyed by GroupId: callers register a subscriber and then read
 * the stored values either as Swizzle lists or as a map from String key to Swizzle, and every read
 * may throw a checked Exception that callers must handle.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.alibaba.nacos.configserver.server.nacos.INacosNamingAdaptor;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

import java.util.List;
import java.util.Map;

/**
 * Same reads as DataService, but allDataGroups takes no DATA_TYPE filter, and getSplitPushData is
 * added.
 */
public interface DataSource extends INacosNamingAdaptor{
	public void addSubscriber(ClientConnection connection, GroupId groupId, String clientId, String datumId);
	public List<Swizzle> getData(GroupId groupId) throws Exception;
    public List<Swizzle> getPushData(GroupId groupId) throws Exception;
    public List<Swizzle> getSplitPushData(GroupId groupId) throws Exception;
    public Map<String,Swizzle> getDatumData(GroupId groupId) throws Exception;
    /**
     * Returns the groups known to the implementation, with no parameter for choosing a subset.
     */
    public List<GroupId> allDataGroups() throws Exception;
}
