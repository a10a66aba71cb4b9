/*
 * Contract for reading published data by GroupId, listing known groups and registering
 * subscribers, built on the naming adaptor interface.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.alibaba.nacos.configserver.server.nacos.INacosNamingAdaptor;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

import java.util.List;
import java.util.Map;

public interface DataService extends INacosNamingAdaptor{
	/**
	 * Argument to allDataGroups that chooses which kind of stored data to list groups for.
	 */
	public enum DATA_TYPE {
		/** 瞬时消息 */
		NON_PERSIST,
		/** 全量数据 */
		PERSIST,
		/** 两者都查询 */
		BOTH
	}
	public void addSubscriber(ClientConnection connection, GroupId groupId, String clientId, String datumId);
	public List<Swizzle> getData(GroupId groupId) throws Exception;
	/**
	 * Unlike getData, which returns a list, this returns the group's data keyed by String, so one
	 * entry can be looked up directly.
	 */
	public Map<String,Swizzle> getDatumData(GroupId groupId) throws Exception;
    public List<Swizzle> getPushData(GroupId groupId) throws Exception;
    public List<GroupId> allDataGroups(DATA_TYPE dataType) throws Exception;
}
