/*
 * Serves two list types from one class. The public fields ending in M, plus friend_id and msgId,
 * describe a friend request. The private fields with accessors describe a chat-list row. getAvatar
 * returns the friend-request avatar avatarM, not chatIcon. nick_nameM and noteM have no getters
 * and are read as fields.
 */
package com.alnevan.midou.MenuFunction.bean.midouBean;

/**
 * 聊天列表的一行；新的朋友列表的一条好友申请（nick_nameM 等字段）
 */
public class MidouData {

	/** 好友申请：昵称、头像、验证信息、好友Id、申请消息id */
	public String nick_nameM;
	public String avatarM;
	public String noteM;
	public String friend_id;
	public String msgId;

	private String chatContent;
	private String chatName;
	private String ownId;
	private String muserId;
	private String chatIcon;
	private String chatTime;
	private String type;
	private String msgType;
	private int chatCount;
	private int placeAtTheTop;
	/**
	 * Stored as an int, while muserId and ownId are strings.
	 */
	private int deviceId;
	private int userId;

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getOwnId() {
		return ownId;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

	public String getMuserId() {
		return muserId;
	}

	public void setMuserId(String muserId) {
		this.muserId = muserId;
	}

	public String getChatIcon() {
		return chatIcon;
	}

	public void setChatIcon(String chatIcon) {
		this.chatIcon = chatIcon;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getChatCount() {
		return chatCount;
	}

	public void setChatCount(int chatCount) {
		this.chatCount = chatCount;
	}

	public int getPlaceAtTheTop() {
		return placeAtTheTop;
	}

	public void setPlaceAtTheTop(int placeAtTheTop) {
		this.placeAtTheTop = placeAtTheTop;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * userId has no setter in this class, so a newly built object returns 0.
	 */
	public int getUserId() {
		return userId;
	}

	public String getFriend_id() {
		return friend_id;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * Returns the friend-request avatar field, not chatIcon used by chat rows.
	 */
	public String getAvatar() {
		return avatarM;
	}
}
