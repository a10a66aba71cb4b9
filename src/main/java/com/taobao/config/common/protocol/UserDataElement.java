package com.taobao.config.common.protocol;

import com.taobao.config.common.Revision;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of one dataId at one revision, addressed to the clients named in clientIds.
 */
public class UserDataElement implements ProtocolElement {

    private static final long serialVersionUID = 1L;

    private final String dataId;

    private final Revision revision;

    private final List<Object> data = new ArrayList<Object>();

    public String[] clientIds;

    public UserDataElement(String dataId, Revision revision) {
        this.dataId = dataId;
        this.revision = revision;
    }

    public void addData(List<?> list) {
        data.addAll(list);
    }

    public String getDataId() {
        return dataId;
    }

    public Revision getRevision() {
        return revision;
    }

    public List<Object> getData() {
        return data;
    }

    /**
     * Replaces, in place, each Swizzle of the list by the value it holds. An entry that cannot be
     * extracted stays as it is.
     */
    public static void extractShelteredData(List<Object> list) {
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof Swizzle) {
                try {
                    list.set(i, ((Swizzle) o).extract());
                } catch (Exception e) {
                    // kept sheltered
                }
            }
        }
    }

    @Override
    public ProtocolElementUid uid() {
        return null;
    }

    @Override
    public String toString() {
        return "UserData[" + dataId + ", " + revision + ", " + data.size() + " entries]";
    }
}
