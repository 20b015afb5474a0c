/*
 * Holds an item made of a channel id, a title and a channel number. The fields are public, so code
 * can change them without going through the setters.
 */
package com.alnevan.midou.MenuFunction.bean.midouBean;

public class AddFriendsBean {
   public int channleId;
    public String itemTitle;
    public int channelNum;

    public int getChannleId() {
        return channleId;
    }

    public void setChannleId(int channleId) {
        this.channleId = channleId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }
}
