package com.taobao.config.server.common.dataobject;

import java.io.Serializable;

/**
 * Outcome of a rule change: success, and a message when it failed.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean           success;
    private String            message;

    public Result() {
    }

    public Result(boolean success) {
        this.success = success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
