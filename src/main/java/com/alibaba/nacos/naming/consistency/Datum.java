package com.alibaba.nacos.naming.consistency;

/**
 * A value kept by a consistency service under its key.
 */
public class Datum {

    public Object value;

    public Datum(Object value) {
        this.value = value;
    }
}
