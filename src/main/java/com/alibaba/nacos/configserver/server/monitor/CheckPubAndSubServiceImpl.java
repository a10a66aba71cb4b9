/*
 * Checks that this server can read back a fixed marker datum through DataService, as a health
 * probe for publish and subscribe. afterSingletonsInstantiated builds the data id from the server
 * IP, and checkPubAndSub depends on that having run. The check waits one second, looks up the
 * datum under that id, a fixed group and the default tenant, and passes only if exactly one datum
 * extracts to the expected marker string. When the health switch is off, the check passes without
 * any lookup.
 */
package com.alibaba.nacos.configserver.server.monitor;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.DataService;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.info.GroupId;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckPubAndSubServiceImpl implements CheckPubAndSubService, SmartInitializingSingleton {
    private static final Logger logger = LoggerFactory.getLogger(CheckPubAndSubServiceImpl.class);

    /**
     * Stays null until afterSingletonsInstantiated runs; the id ends with ConfigSetting.serverIp,
     * so each server probes its own datum.
     */
    private static String DATAID ;

    private static final String DATASTR = "configserver-check-data";

    private static final String GROUPID = "ConfigCheckGroup";

    @Autowired
    private DataService dataService;

    @Override
    public void afterSingletonsInstantiated() {
        DATAID = "com.taobao.configserver.checkPubAndService.1.0.0:" + ConfigSetting.serverIp;
    }

    public boolean checkPubAndSub() {
        // With the switch off, the probe always reports success and reads no data.
        if (!ConfigSetting.isOpHealthSwitch) {
            return true;
        }

        boolean isSuccess = false;
        try {
            // An interruption during this pause is only logged; the check still goes on to read
            // the datum.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.error("InterruptedException", e);
        }
        String data = getMockData();
        // A null result fails the check; this covers lookup errors, a missing datum and more than
        // one datum.
        if (DATASTR.equals(data)) {
            isSuccess = true;
        }
        return isSuccess;
    }

    private String getMockData() {
        String data = null;
        GroupId group = GroupId.getSingleton(DATAID,GROUPID,"DEFAULT_TENANT");
        try {
            Map<String, Swizzle> datum2data = dataService.getDatumData(group);
            data = getDataStr(datum2data);
        } catch (Exception e) {
            logger.error("Exception when get datumData.",e);
        }
        return data;
    }

    private String getDataStr(Map<String, Swizzle> datum2data) throws InvalidClassException, StreamCorruptedException,
            OptionalDataException, IOException, ClassNotFoundException {
        String dataStr = null;
        // Only a map with exactly one entry yields a value; a null, empty or multi-entry map
        // returns null. A non-String payload makes the cast throw, and getMockData logs that and
        // returns null.
        if (null != datum2data && datum2data.size() == 1) {
            Iterator<Swizzle> datum2DataIter = datum2data.values().iterator();
            while (datum2DataIter.hasNext()) {
                Swizzle data = datum2DataIter.next();
                dataStr = (String) data.extract();
            }
        }
        return dataStr;
    }

}
