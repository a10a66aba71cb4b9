/*
 * Serializes a ProtocolPackage, holding a user-data element and an attribute, with the remoting
 * Hessian format, then decodes it. It checks scalar fields, swizzle contents and that a repeated
 * reference comes back as one shared object. It ends by checking that extractShelteredData swaps
 * the decoded swizzles in place for their plain values.
 */
package com.taobao.config.common.protocol;

import com.alibaba.nacos.configserver.server.misc.AbstractServerConnectionFactory;
import com.alibaba.nacos.configserver.server.utils.SwizzleUtil;
import com.taobao.config.common.Revision;
import com.taobao.remoting.impl.ConnectionRequest;
import com.taobao.remoting.serialize.impl.ConnRequestSerialization;
import com.taobao.remoting.serialize.impl.SliceOutputStream;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProtocolCodecTest {

    @Test
    void pushPackageWithSwizzlesRoundTripsThroughTheServersHessianFactory() throws Exception {
        new AbstractServerConnectionFactory(); // registers the two codecs with remoting's factory
        Properties props = new Properties();
        props.setProperty("weight", "2");
        // The same instance is placed at index 0 and index 2. After decoding, the copy must be a
        // new object that is still shared by both slots.
        Swizzle address = new Swizzle("10.0.0.1:12200?v=1");
        UserDataElement data = new UserDataElement("com.test.Service", new Revision(7L));
        data.addData(Arrays.asList(address, new Swizzle(props), address));
        data.clientIds = new String[] {"client-1"};
        ProtocolPackage pp = new ProtocolPackage();
        pp.addElement(data);
        pp.addElement(new AttributeElement("!ZIP", true));

        SliceOutputStream out = new SliceOutputStream();
        ConnRequestSerialization serialization = new ConnRequestSerialization();
        // The whole ConnectionRequest, header included, is written into out. readBody returns only
        // the decoded body, here the package.
        serialization.serialize(new ConnectionRequest(pp), ConnRequestSerialization.HESSIAN, out);
        ProtocolPackage read = (ProtocolPackage) serialization.readBody(out.toByteArray());

        assertEquals(2, read.getElements().size());
        UserDataElement readData = (UserDataElement) read.getElements().get(0);
        assertEquals("com.test.Service", readData.getDataId());
        assertEquals(7L, readData.getRevision().getRevision());
        assertEquals("client-1", readData.clientIds[0]);
        List<Object> swizzles = readData.getData();
        // Compared by content through SwizzleUtil, not by assertEquals.
        assertTrue(SwizzleUtil.equals((Swizzle) swizzles.get(0), address));
        assertNotSame(address, swizzles.get(0));
        assertSame(swizzles.get(0), swizzles.get(2));
        assertEquals(props, ((Swizzle) swizzles.get(1)).extract());
        assertEquals(true, ((AttributeElement) read.getElements().get(1)).getValue());

        // Mutates the list itself: index 0 becomes the original string and index 1 the Properties.
        UserDataElement.extractShelteredData(swizzles);
        assertEquals("10.0.0.1:12200?v=1", swizzles.get(0));
        assertInstanceOf(Properties.class, swizzles.get(1));
    }
}
