/*
 * Serializable snapshot of one group's data, keyed by datum id, together with the persist flag and
 * label taken from the matching GroupId when built. getData and getDataList run
 * UserDataElement.extractShelteredData on the lists before returning them. getRawData,
 * getDatumIds, getDataSize and toString read the map as stored.
 */
package com.taobao.config.server.common.dataobject;

import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.taobao.config.common.protocol.UserDataElement;
import com.taobao.config.server.common.info.GroupId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 纯粹组信息
 * 
 */
public class PureGroupInfo implements Serializable {

    private static final long                serialVersionUID = 4302710714242628123L;
    private String                           dataId;
    private String                           groupId;
    private Map<String, List<Object>> mapData;

    private boolean                          isPersist;
    private String                           persistString;

    public PureGroupInfo(String dataId, String groupId, Map<String, List<Object>> datum2data) {
        super();
        this.dataId = dataId;
        this.groupId = groupId;
        this.mapData = datum2data;
        // Always looks up the GroupId under DEFAULT_TENANT; its persist flag and label are copied
        // once here rather than read on each call.
        GroupId group = GroupId.getSingleton(dataId, groupId, GroupId.DEFAULT_TENANT);
        this.isPersist = group.isPersist();
        this.persistString = group.getPersistString();
    }

    public boolean isPersist() {
        return isPersist;
    }

    public String getPersistString() {
        return persistString;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the stored map itself, not a copy, after each non-empty list has gone through
     * extractShelteredData.
     */
    public Map<String, List<Object>> getData() {
        if(ConfigCommonUtil.isNotEmpty(mapData)) {
            for(List<Object>  e :mapData.values())
            {
            	if(ConfigCommonUtil.isNotEmpty(e))
            	{
            		UserDataElement.extractShelteredData(e);
            	}
            }
        }
        return mapData;
    }
    
    /**
     * Same map without the extraction step, for callers that need the lists untouched.
     */
    public Map<String, List<Object>> getRawData()
    {
    	return mapData;
    }

    public int getDataSize() {
        return null != mapData ? mapData.size() : 0;
    }

    /**
     * Concatenates all non-empty lists into a new list and runs extractShelteredData once over the
     * whole result; an empty map gives an empty list.
     */
    public List<Object> getDataList() {
        List<Object> result = new ArrayList<Object>();
        if (ConfigCommonUtil.isNotEmpty(mapData)) {
            for(List<Object>  e :mapData.values())
            {
            	if(ConfigCommonUtil.isNotEmpty(e))
            	{
            		result.addAll(e);
            	}
            }
            UserDataElement.extractShelteredData(result);
        }
        return result;
    }

    /**
     * Copies the keys into a new list without touching the data lists, unlike getData.
     */
    public List<String> getDatumIds() {
        List<String> datumIds = new ArrayList<String>();
        if (ConfigCommonUtil.isNotEmpty(mapData)) {
            for (String e : mapData.keySet()) {
                datumIds.add(e);
            }
        }
        return datumIds;
    }

    public String getDataId() {
        return dataId;
    }

    @Override
    public String toString() {

        return new StringBuilder().append("dataId:").append(dataId).append(" - groupId:")
            .append(groupId).append(" - DatumIds:")
            .append(null != mapData ? mapData.keySet() : "").toString();
    }

    /**
     * Equality and hashCode use dataId, groupId and mapData only; isPersist and persistString are
     * left out.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        PureGroupInfo other = (PureGroupInfo) obj;

        return new EqualsBuilder().append(dataId, other.dataId).append(groupId, other.groupId)
            .append(mapData, other.mapData).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(dataId).append(groupId).append(mapData).toHashCode();
    }

}
