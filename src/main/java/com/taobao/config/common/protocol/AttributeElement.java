/*
 * An immutable name/value pair carried in a ProtocolPackage, with no ProtocolElementUid and
 * printed as name=value.
 */
package com.taobao.config.common.protocol;

/**
 * A named attribute of a package, such as "!ZIP" = true.
 */
public class AttributeElement implements ProtocolElement {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Object value;

    public AttributeElement(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public ProtocolElementUid uid() {
        // Always returns null, so an attribute never carries a ProtocolElementUid.
        return null;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
