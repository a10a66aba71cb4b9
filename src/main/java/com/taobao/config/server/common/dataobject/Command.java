package com.taobao.config.server.common.dataobject;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An SDK command sent by HTTP POST: the action's name and its arguments.
 */
public class Command implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String      name;
    private final Object[]    params;

    public Command(String name, Object[] params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Object[] getParams() {
        return params;
    }

    @Override
    public String toString() {
        return name + Arrays.toString(params);
    }
}
