/*
 * Converts objects to and from bytes with Hessian or with standard Java serialization, where
 * Hessian reads go through WhiteListHessianInput. Each method logs I/O failures instead of
 * throwing them, so callers get a possibly partial array or null rather than an exception. Null
 * input to a deserializer throws NullPointerException.
 */
package com.alibaba.nacos.configserver.server.utils;

import com.alibaba.nacos.configserver.server.security.WhiteListHessianInput;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerializeUtils {
    static Logger logger = LoggerFactory.getLogger(SerializeUtils.class);

    /**
     * hessian序列化
     * <p>
     * 序列化就是把java对象的状态信息转换成二进制的byte流。Hessian采用Binary格式存储和传输对象。
     */
    public static byte[] hessianSerialize(Object object) {
        // 声明一个输出流，用来把对象二进制保存
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // hessian自己实现的类似Java自带ObjectOutputStream的ho
        HessianOutput ho = new HessianOutput(os);
        try {
            // On IOException the error is logged and whatever has reached the buffer is returned,
            // which may be empty or truncated.
            ho.writeObject(object);
        } catch (IOException e) {
            logger.error("Serialize [{}] error. {}", object, e);
        }
        // 经过上面步骤，对象以二进制形式存储在了os流中
        return os.toByteArray();
    }


    /**
     * hessian反序列化,从约定规则获取到的byte[]格式数据直接反序列化为对象
     *
     * 使用白名单校验的HessianInput
     */
    public static Object hessianDeserialize(byte[] content) {
        if (content == null) {
            throw new NullPointerException();
        }
        ByteArrayInputStream is = new ByteArrayInputStream(content);
        HessianInput hi = new WhiteListHessianInput(is);
        try {
            // Null comes back both for a serialized null and for a read failure, so callers cannot
            // tell the two apart.
            return hi.readObject();
        } catch (IOException e) {
            logger.error("Deserialize [{}] error. {}", content, e);
            return null;
        }
    }

    /**
     * hessian反序列化,从InputStream读取数据直接反序列化为对象
     *
     */
    public static Object hessianDeserialize(InputStream input) {
        if (input == null) {
            throw new NullPointerException();
        }
        // The caller keeps ownership of input; the stream is not closed here.
        HessianInput hi = new WhiteListHessianInput(input);
        try {
            return hi.readObject();
        } catch (IOException e) {
            logger.error("Deserialize error. {}", e);
            return null;
        }
    }

    public static byte[] javaSerialize(Object object) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(byteStream);
            oos.writeObject(object);
        } catch (IOException e) {
            // After a logged failure the possibly partial array below is still returned.
            logger.error("Serialize [{}] error. {}", object, e);
        }
        return byteStream.toByteArray();
    }

    /**
     * 注意 未做类校验，存在反序列化漏洞
     */

    public static Object javaDeserialize(byte[] content) {
        if (content == null) {
            throw new NullPointerException();
        }
        ByteArrayInputStream is = new ByteArrayInputStream(content);
        try {
            ObjectInputStream ois = new ObjectInputStream(is);
            return ois.readObject();
        } catch (Exception e) {
            logger.error("Deserialize [{}] error. {}", content, e);
            return null;
        }
    }
}
