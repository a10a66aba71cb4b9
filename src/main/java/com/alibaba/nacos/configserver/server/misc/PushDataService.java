/*
 * Contract for scheduling pushes of a group's data, either to one client connection after a given
 * delay or for the group as a whole, and for reporting how many push tasks are waiting.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

public interface PushDataService {
	public void scheduleSinglePush(GroupId groupId, ClientConnection connection, long delayTime);
	public void scheduleAllPush(GroupId groupId);
    /**
     * 待执行的推送任务数
     */
    public long getPendingPushTaskCount();	
}
