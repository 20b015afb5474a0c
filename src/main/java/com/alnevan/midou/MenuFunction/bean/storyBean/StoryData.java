/*
 * Holds public fields with matching getters. cover has no getter and is read as a field.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

/**
 * 故事首页精选列表的一个故事
 */
public class StoryData {
    /**
     * 故事的id
     */
    public String num;
    public String name;
    public String cover;
    public String description;
    /**
     * 音频地址
     */
    public String address;

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }
}
