/*
 * Serializable holder for data published under one dataId and groupId, kept as a map from datum id
 * to its list of data objects. addData builds the map lazily. The read methods getDatum2data,
 * getDatas and getDatumIds pass non-empty lists through UserDataElement.extractShelteredData
 * before handing them out, while getDataSize, equals, hashCode and toString read the map directly.
 */
package com.taobao.config.server.common.dataobject;

import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.taobao.config.common.protocol.UserDataElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 纯粹发布的dataInfo
 * 
 */
public class PureDataInfo implements Serializable {

    private static final long                serialVersionUID = -3860453853880687184L;

    private String                           dataId;

    private String                           groupId;

    /**
     * Null until addData, the setter or the three-argument constructor supplies it.
     */
    private Map<String, List<Object>> datum2data;

    public PureDataInfo(String dataId, String groupId) {
        this.dataId = dataId;
        this.groupId = groupId;
    }

    public PureDataInfo(String dataId, String groupId, Map<String, List<Object>> datum2data) {
        this.dataId = dataId;
        this.groupId = groupId;
        this.datum2data = datum2data;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDatum2data(Map<String, List<Object>> datum2data) {
        this.datum2data = datum2data;
    }

    /**
     * Creates the map with capacity 16 on first use; a second call with the same datumId replaces
     * the earlier list.
     */
    public void addData(String datumId, List<Object> data) {
        if (null == datum2data) {
            datum2data = new HashMap<String, List<Object>>( 16);
        }
        datum2data.put(datumId, data);
    }

    public Map<String, List<Object>> getDatum2data() {
        // An empty or missing map yields a fresh map of capacity 1, so entries put into it are not
        // kept by this object.
        if(!ConfigCommonUtil.isNotEmpty(datum2data)) {
        	return new HashMap<String, List<Object>>(1);
        }
        // Otherwise each non-empty list goes through extractShelteredData and the stored map
        // itself is returned, so changes the caller makes affect this object.
        for(List<Object>  e :datum2data.values())
        {
        	if(ConfigCommonUtil.isNotEmpty(e))
        	{
        		UserDataElement.extractShelteredData(e);
        	}
        }
        return datum2data;
    }

    public int getDataSize() {
        return null != datum2data ? datum2data.size() : 0;
    }

    /**
     * Flattens every non-empty list into one new list in the map's iteration order, then runs
     * extractShelteredData once on the combined list; with no data the result is empty.
     */
    public List<Object> getDatas() {
        List<Object> result = new ArrayList<Object>();
        if (ConfigCommonUtil.isNotEmpty(datum2data)) {
            for(List<Object>  e :datum2data.values())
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
     * Goes through getDatum2data, so reading the ids also runs extractShelteredData on the stored
     * lists; the result is a new list the caller may change.
     */
    public List<String> getDatumIds() {
        List<String> result = new ArrayList<String>();
        result.addAll(this.getDatum2data().keySet());
        return result;
    }

    /**
     * Combines dataId, datum2data and groupId with the usual 31 multiplier, with null fields
     * counting as 0; equals compares the same three fields, keeping both consistent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataId == null) ? 0 : dataId.hashCode());
        result = prime * result + ((datum2data == null) ? 0 : datum2data.hashCode());
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PureDataInfo other = (PureDataInfo) obj;
        if (dataId == null) {
            if (other.dataId != null)
                return false;
        }
        else if (!dataId.equals(other.dataId))
            return false;
        if (datum2data == null) {
            if (other.datum2data != null)
                return false;
        }
        else if (!datum2data.equals(other.datum2data))
            return false;
        if (groupId == null) {
            if (other.groupId != null)
                return false;
        }
        else if (!groupId.equals(other.groupId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PureDataInfo [dataId=" + dataId + ", groupId="
               + groupId + ", datum2data=" + datum2data + "]";
    }

}
