package com.taobao.config.common.protocol;

import java.io.Serializable;

/**
 * One element of a {@link ProtocolPackage}.
 */
public interface ProtocolElement extends Serializable {

    ProtocolElementUid uid();
}
