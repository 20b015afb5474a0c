/*
 * Holds one story table row made of a number, an icon address and a name. All three are set
 * together by the only constructor and can be read through the public fields or the getters.
 */
package com.alnevan.midou.MenuFunction.bean.storyBean;

/**
 * 故事表的数据bean
 */
public class StoryTableBean {
    /**故事序号*/
    public int numId;
    /**故事图标地址*/
    public String storyIconUrl;
    /**故事名称*/
    public String storyName;

    /**
     * There is no no-argument constructor, so every instance needs all three values up front. Null
     * strings are stored as given.
     */
    public StoryTableBean(int numId, String storyIconUrl, String storyName) {
        this.numId = numId;
        this.storyIconUrl = storyIconUrl;
        this.storyName = storyName;
    }

    public int getNumId() {
        return numId;
    }

    public void setNumId(int numId) {
        this.numId = numId;
    }

    public String getStoryIconUrl() {
        return storyIconUrl;
    }

    public void setStoryIconUrl(String storyIconUrl) {
        this.storyIconUrl = storyIconUrl;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }
}
