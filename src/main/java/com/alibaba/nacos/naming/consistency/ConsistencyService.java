package com.alibaba.nacos.naming.consistency;

import com.alibaba.nacos.api.exception.NacosException;

public interface ConsistencyService {

    /**
     * The datum under the key, or null when there is none.
     */
    Datum get(String key) throws NacosException;
}
