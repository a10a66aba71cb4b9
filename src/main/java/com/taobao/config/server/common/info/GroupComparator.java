/*
 * Orders GroupId values by dataId, breaking ties by groupId; tenant is never compared.
 */
package com.taobao.config.server.common.info;

import java.util.Comparator;

public class GroupComparator implements Comparator<GroupId> {
    public int compare(GroupId g1, GroupId g2) {
        int result = g1.dataId.compareTo(g2.dataId);
        return (0 != result ? result : g1.groupId.compareTo(g2.groupId));
    }
}
