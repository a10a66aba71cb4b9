package com.taobao.config.common.protocol;

/**
 * A client request about the data of one dataId and group. A null tenant is the default tenant.
 */
public abstract class GroupElement implements ProtocolElement {

    private static final long serialVersionUID = 1L;

    public final String dataId;

    public final String group;

    public final String tenant;

    protected GroupElement(String dataId, String group, String tenant) {
        this.dataId = dataId;
        this.group = group;
        this.tenant = tenant;
    }

    @Override
    public ProtocolElementUid uid() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dataId + ", " + group + ", " + tenant + "]";
    }
}
