/*
 * Groups the concrete event types as static nested classes over two abstract bases: one carries a
 * group id, and the other adds the client connection. The events are plain holders with public
 * final fields. The one exception is GroupDataChangedEvent, whose construction also raises the
 * group's revision.
 */
package com.alibaba.nacos.configserver.server.event;

import com.alibaba.nacos.configserver.server.utils.TraceLogType;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;

/**
 * 事件分类
 */
public class Events {
	public static abstract class AbstractEvent extends Event {
		public final GroupId group;

		public AbstractEvent(GroupId group) {
			this.group = group;
		}
	}

	public static abstract class AbstractClientConnectionEvent extends AbstractEvent {
		public final ClientConnection client;

		public AbstractClientConnectionEvent(ClientConnection client, GroupId group) {
			super(group);
			this.client = client;
		}
	}

	public static class NonPersistDataPublishedEvent extends AbstractClientConnectionEvent {
		public final Swizzle data;

		public NonPersistDataPublishedEvent(ClientConnection client, GroupId group, Swizzle data) {
			super(client, group);
			this.data = data;
		}
	}

	public static class NonPersistPublisherRemovedEvent extends AbstractClientConnectionEvent {
		public NonPersistPublisherRemovedEvent(ClientConnection client, GroupId group) {
			super(client, group);
		}
	}

	// 基于节点的事件可以不包含GroupId
	public static class ClientDisconnectedEvent extends AbstractClientConnectionEvent {
		public ClientDisconnectedEvent(ClientConnection client) {
			// A node-level event, so the group is null; handlers must not assume a group.
			super(client, null);
		}
	}

	public static class SubscriberAddedEvent extends AbstractClientConnectionEvent {
		/**
		 * The timestamp is taken when the event is built, not when it is handled.
		 */
		public final long createTime = System.currentTimeMillis();

		public SubscriberAddedEvent(ClientConnection client, GroupId group) {
			super(client, group);
		}
	}

	public static class GroupDataChangedEvent extends AbstractEvent {
		public GroupDataChangedEvent(GroupId group) {
			super(group);

			// Side effect: each construction raises the revision once, so build one event per
			// actual change.
			group.increaseRevision();
		}
	}

	public static class TraceLogPrintedEvent extends Event {
		public final TraceLogType logType;

		public final Object[] fields;

		public TraceLogPrintedEvent(TraceLogType logType, Object... fields) {
			this.logType = logType;
			// The varargs array is stored by reference.
			this.fields = fields;
		}
	}
}
