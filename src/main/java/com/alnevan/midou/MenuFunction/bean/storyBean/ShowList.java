/*
 * Holds one story's text fields plus two UI flags, isHint and isChange, which both start false.
 * sort is kept as a string, so any ordering by it compares text unless the caller parses it.
 * create_time has a setter but no getter here. The boolean setters are named setIsHint and
 * setIsChange, while the getters are isHint and isChange.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

/**
 * 咪豆里的一个故事（离线故事、下载列表的一行）
 */
public class ShowList {
    private String id;
    private String name;
    private String address;
    private String cover;
    private String description;
    /**
     * 排序
     */
    private String sort;
    private String create_time;
    /**
     * 是否显示操作栏
     */
    private boolean isHint;
    /**
     * 多选时是否选中
     */
    private boolean isChange;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isHint() {
        return isHint;
    }

    public void setIsHint(boolean isHint) {
        this.isHint = isHint;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }
}
