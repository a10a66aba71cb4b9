package com.alibaba.nacos.configserver.server.security;

import com.caucho.hessian.io.ClassFactory;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.SerializerFactory;

import java.io.InputStream;

/**
 * Hessian input that builds only whitelisted classes: the SDK command and the rule types it may
 * carry (with their patterns), and JDK types. An object of any other class is read as a plain map.
 */
public class WhiteListHessianInput extends HessianInput {

    private static final SerializerFactory FACTORY = new SerializerFactory();

    static {
        ClassFactory classFactory = FACTORY.getClassFactory();
        classFactory.setWhitelist(true);
        classFactory.allow("java.*");
        classFactory.allow("com.taobao.config.server.common.dataobject.*");
        classFactory.allow("com.alibaba.nacos.configserver.server.rule.*");
        classFactory.allow("com.alibaba.nacos.configserver.server.utils.ConfigServerPattern*");
    }

    public WhiteListHessianInput(InputStream is) {
        super(is);
        setSerializerFactory(FACTORY);
    }
}
