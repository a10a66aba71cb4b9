/*
 * Identity of a configuration group by dataId, groupId and tenant, obtained through
 * SingletonRepository.getSingleton and carrying a revision counter. The persist flag is fixed at
 * construction from PersistDataIdWhitelist. The revision starts at 1 and changes atomically.
 * allGroups collects every GroupId held in the repository.
 */
package com.taobao.config.server.common.info;

import com.alibaba.nacos.configserver.server.utils.SingletonRepository;
import com.taobao.config.common.Revision;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 组信息
 *
 */
public class GroupId {

	public static final String DEFAULT_GROUP = "DEFAULT_GROUP";
	public static final String DEFAULT_TENANT = "DEFAULT_TENANT";

	public final String dataId;

	public final String groupId;
	
	public String tenant;
	
	private final boolean isPersist;
	
	/**
	 * Starts at 1; increaseRevision and setRevision act atomically, and revision() wraps a
	 * snapshot of the current value.
	 */
	private final AtomicLong revision = new AtomicLong(1);

	private GroupId(String dataId, String groupId, String tenant) {
		this.dataId = dataId;
		this.groupId = groupId;
		this.tenant = tenant;
		this.isPersist = PersistDataIdWhitelist.isPersistDataId(this.dataId);
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public static GroupId getSingleton(String dataId, String groupId, String tenant) {
		// A new candidate, including its whitelist check, is built on every call, and the
		// repository's result is returned.
		return SingletonRepository.getSingleton(new GroupId(dataId, groupId, tenant));
	}

	public static List<GroupId> allGroups() {
		List<GroupId> groups = new LinkedList<GroupId>();
		// Scans everything the repository holds and keeps only GroupId entries, returned in a new
		// list.
		Iterator<Object> iter = SingletonRepository.readonlyIterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof GroupId) {
				groups.add((GroupId) obj);
			}
		}
		return groups;
	}

	public boolean isPersist() {
		return this.isPersist;
	}
	
	public boolean isNonPersist() {
		return !this.isPersist;
	}

	public String getPersistString() {
		return this.isPersist ? "persist" : "non-persist";
	}
	
	public void increaseRevision() {
		revision.incrementAndGet();
	}
	
	public void setRevision(long rev) {
		revision.set(rev);
	}
	
	public Revision revision() {
		return new Revision(revision.get());
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || obj.getClass() != getClass()) {
			return false;
		}

		if (this == obj) {
			return true;
		}
		GroupId other = (GroupId) obj;
		return this.dataId.equals(other.dataId) && this.groupId.equals(other.groupId)
				&& this.tenant.equals(other.getTenant());
	}

	@Override
	public int hashCode() {
		// Example: hash codes 97, 98 and 99 give 97*31 + 98 + 99 = 3204; larger values wrap in int
		// arithmetic.
		return this.dataId.hashCode() * 31 + this.groupId.hashCode() + this.tenant.hashCode();
	}

	@Override
	public String toString() {
		return "GroupId[" + this.dataId + ", " + this.groupId + ", " + this.tenant + ","
				+ this.getPersistString() + "]";
	}

	public String getDataId() {
		return dataId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getTenant() {
		return tenant;
	}

}
