/*
 * Enumerates kinds of trace log entries, each with a numeric value, a field count and a
 * description.
 */
package com.alibaba.nacos.configserver.server.utils;

public enum TraceLogType {

    PUSH_SUCCESS(1, 8, "推送成功"), SYNC_ADD_SUCCESS(2, 5, "Native client同步至其他server成功");

    private int value;
    private String desc;

    private int fieldCount;

    TraceLogType(int value, int fieldCount, String desc) {
        this.value = value;
        this.desc = desc;

        this.fieldCount = fieldCount;

    }

    public int getValue() {
        return value;
    }

    /**
     * Setters change the single shared enum constant, so a change is seen by every user of that
     * constant in the JVM.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    public void setFieldCount(int fieldCount) {
        this.fieldCount = fieldCount;
    }
}
