/*
 * Holds public fields only, with no methods; counts and size are kept as strings.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

/**
 * 找故事分类里的一个专辑
 */
public class StoryFragmentData {
    public String cover;
    public String title;
    public String description;
    /**
     * 专辑里的故事数
     */
    public String story_total;
    /**
     * 首字母
     */
    public String first;
    public String size;
    /**
     * 专辑的id
     */
    public String id_s;
}
