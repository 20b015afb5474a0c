/*
 * Plain data holder for one item on the story home screen. id, name, cover, description, first,
 * isShow and ischange are public and can be read or written directly, besides through the
 * accessors. The other fields are private and set through setters with no validation. weekAdapter
 * reads only getName and getCover when it builds a cell.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

/**
 * 故事首页的一项：周故事、小编推荐的故事，或最美夕阳的专辑（title 存为 name）
 */
public class WeakBean {
    /**
     * Also returned by getId and set by setId, so both routes reach the same value.
     */
    public int id;
    public String name;
    /**
     * weekAdapter passes this string straight to ImageLoader as the image URI.
     */
    public String cover;
    public String description;
    /**
     * 首字母
     */
    public String first;
    private String address;
    /**
     * 0、1 故事详情，其他为故事圈的故事
     */
    private int type;
    private int typeId;
    private int user_id;
    private int class_id;
    private int alumb_id;
    private int collect_number;
    private int duration;
    private int play_num;
    private int grade;
    private int midouplay_number;
    private int comment_number;
    /**
     * 是否显示操作栏
     */
    public boolean isShow;
    /**
     * 多选时是否选中
     */
    public boolean ischange;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * first has no getter, so readers use the public field.
     */
    public void setFirst(String first) {
        this.first = first;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted: 0 and 1 are story details, every other value is a story-circle story,
     * as the field comment says.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setAlumb_id(int alumb_id) {
        this.alumb_id = alumb_id;
    }

    public void setCollect_number(int collect_number) {
        this.collect_number = collect_number;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setMidouplay_number(int midouplay_number) {
        this.midouplay_number = midouplay_number;
    }

    public void setComment_number(int comment_number) {
        this.comment_number = comment_number;
    }

    /**
     * isShow is also public, so direct field writes bypass this setter with the same effect.
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Same field behaviour as setIsShow, but for the multi-select checked state.
     */
    public void setIschange(boolean ischange) {
        this.ischange = ischange;
    }
}
