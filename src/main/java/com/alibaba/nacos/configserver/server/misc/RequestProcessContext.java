/*
 * Per-request holder for a GroupId plus named attributes of any type, kept in a plain
 * unsynchronized HashMap, so one instance should be used by one thread at a time.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.taobao.config.server.common.info.GroupId;

import java.util.HashMap;

public final class RequestProcessContext {
	
    private HashMap<String, Object> contextAttr = new HashMap<String, Object>();

	private GroupId groupId;
		
	public GroupId getGroupId() {
		return groupId;
	}

	public void setGroupId(GroupId groupId) {
		this.groupId = groupId;
	}

    public void setContextAttr(String key,Object value){
        contextAttr.put(key, value);
    }

    /**
     * The cast is unchecked: a caller asking for the wrong type gets a ClassCastException at its
     * own assignment, not here, and a missing key gives null.
     */
    @SuppressWarnings("unchecked")
    public <T>T getContextAttr(String key){
        return (T)contextAttr.get(key);
    }
    
    public static RequestProcessContext newClientProcessContext(){
    	return new RequestProcessContext();
    }
}
