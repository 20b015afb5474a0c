/*
 * Holds one circle post; most fields are public strings with plain getters. Images and voice
 * entries stay as raw JSONArray values, which callers read element by element. type has the only
 * setter.
 */
package com.alnevan.midou.MenuFunction.bean.midouCircle;

import org.json.JSONArray;

/**
 * 咪豆圈的一条（也用于我的留声）：type 0 只有图片，1 带语音
 */
public class MiDouCircleData {

	public String id;
	public String avatar;
	public String user_id;
	public String remark;
	public String create_time;
	public String description;
	public String shareUrl;
	//图片，元素为 {url}
	public JSONArray picImg;
	//语音地址
	public JSONArray voiceList;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getRemark() {
		return remark;
	}

	public String getAvatar() {
		return avatar;
	}

	public JSONArray getPicImg() {
		return picImg;
	}

	public JSONArray getVoiceList() {
		return voiceList;
	}
}
