package com.taobao.config.server.common.dataobject;

/**
 * What a subscriber found by its datum id subscribes to; the same fields as a publisher's.
 */
public class SubMetaData extends PubMetaData {

    private static final long serialVersionUID = 1L;
}
