/*
 * Keeps one device id in a static field, shared by every caller until it is set again.
 */
package com.alnevan.midou.MenuFunction.bean.midouBean;

public class GetStoryBean {
    public static String deviceId;

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        GetStoryBean.deviceId = deviceId;
    }
}
