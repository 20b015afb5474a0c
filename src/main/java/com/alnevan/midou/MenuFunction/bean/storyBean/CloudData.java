/*
 * A plain row holder with public fields. Getters exist only for id, title and cover, so the other
 * fields are read directly.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

/**
 * 云收藏的一行：专辑（title）或故事（name）
 */
public class CloudData {
    public String type;
    public String cover;
    public String title;
    public String description;
    public String id;
    public String name;
    /**
     * 在列表中的位置
     */
    public int postion;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
