/*
 * Holds a device id, an array of story ids and a type, both as public fields and through getters
 * and setters; the array is stored and returned without copying.
 */
package com.alnevan.midou.MenuFunction.bean;

public class DownloadData {

    public int deviceId;

    public String[] storyIds;

    public int type;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String[] getStoryIds() {
        return storyIds;
    }

    public void setStoryIds(String[] storyIds) {
        this.storyIds = storyIds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
