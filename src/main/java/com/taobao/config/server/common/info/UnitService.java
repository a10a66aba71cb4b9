/*
 * Classifies server roles by name and checks whether an IP is in the unit server list held in
 * ConfigSetting.
 */
package com.taobao.config.server.common.info;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;

import java.util.List;

// 单元化相关业务类
public class UnitService {

    // 单元化的机器角色
    public static enum ROLE_TYPE {
        CENTER, // 中心机器
        UNIT, // 单元机器
        MINI, // mini机器组
        MINICENTER // mini机器组的中心机器
    }

    public static boolean isMini(String serverrole) {
        // Case is ignored, so "mini" counts as MINI, and a null role gives false.
        return ROLE_TYPE.MINI.toString().equalsIgnoreCase(serverrole);
    }

    public static boolean isMiniCenter(String serverrole) {
        return ROLE_TYPE.MINICENTER.toString().equalsIgnoreCase(serverrole);
    }

    public static List<String> getUnitServerList() {
        // Returns the list held in ConfigSetting itself, so changes made through it are what
        // isInUnit sees.
        return ConfigSetting.unitserverlist;
    }

    public static boolean isInUnit(String serverIp) {
        // Needs an exact string match against an entry in the list.
        return ConfigSetting.unitserverlist.contains(serverIp);
    }

}
