/*
 * Base event type; implyEvents returns an immutable empty list unless a subclass overrides it.
 */
package com.alibaba.nacos.configserver.server.event;

import java.util.Collections;
import java.util.List;

public class Event {
	protected List<Event> implyEvents() {
		return Collections.EMPTY_LIST;
	}
}
