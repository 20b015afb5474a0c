/*
 * Holds public fields with getters and setters. ischange starts false and has only a setter, so it
 * is read as a field.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

/**
 * 专辑里的一个故事（故事列表的一行）
 */
public class StoryTitleData {
    /**
     * 故事的id
     */
    public String id;
    /**
     * 故事的名字
     */
    public String name;
    /**
     * 故事封面
     */
    public String cover;
    /**
     * 多选时是否选中
     */
    public boolean ischange;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIschange(boolean ischange) {
        this.ischange = ischange;
    }
}
