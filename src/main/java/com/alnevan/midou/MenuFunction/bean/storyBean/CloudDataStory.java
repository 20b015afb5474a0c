/*
 * Holds one story as public fields with no methods: id, name, type, description, cover, and a
 * postion int that reads 0 until assigned.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

public class CloudDataStory {
    /**
     * 故事的id
     */
    public String id;
    /**
     * 故事的名字
     */
    public String name;
    /**
     * 故事类型
     */
    public String type;
    /**
     * 故事简介
     */
    public String description;
    /**
     * 故事封面
     */
    public String cover_story;
    /**
     * 收藏的位置
     */
    public int postion;
}
