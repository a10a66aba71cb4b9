package com.taobao.config.common.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The unit exchanged between clients and the config server: a list of elements.
 */
public class ProtocolPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ProtocolElement> elements = new ArrayList<ProtocolElement>();

    public void addElement(ProtocolElement element) {
        elements.add(element);
    }

    public List<ProtocolElement> getElements() {
        return elements;
    }

    @Override
    public String toString() {
        return "ProtocolPackage" + elements;
    }
}
