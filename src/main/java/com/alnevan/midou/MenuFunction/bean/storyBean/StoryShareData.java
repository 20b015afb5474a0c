/*
 * One class covers both kinds of share, with all fields public and getters for only a few.
 * is_collect is the only int; counts, duration and size are strings. The setter lets a caller
 * change the collect state of a row it already holds.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

/**
 * 故事圈的一条分享：type "0" 单个故事，"1" 专辑
 */
public class StoryShareData {
    public String type;
    /**
     * 分享的id
     */
    public String id;
    public String userAvatar;
    public String intro;
    public String userName;
    public String user_id;
    public String cover;
    public String title;
    public String story_total;
    public String description;
    public String create_time;
    /**
     * 分享的故事的id
     */
    public String w_id;
    public String first;
    public String duration;
    public String address;
    public String size;
    public String name;
    /**
     * 是否已收藏 1 是
     */
    public int is_collect;

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
