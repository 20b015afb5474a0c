/*
 * A LitePal model for one conversation row; by subclassing DataSupport, its fields are stored as
 * table columns. voiceTime, isfamly, placeAtTheTop and messageId have setters only, so this class
 * writes them but does not read them back. Counts and types are ints; times and ids are strings.
 */
package com.alnevan.midou.db.LitePal.po;

import org.litepal.crud.DataSupport;

/**
 * 会话（聊天列表的一行）
 */
public class Category extends DataSupport {

	private String ownId;
	private String userId;
	private String userName;
	private String headImageUrl;
	private String messageContent;
	private String messageTime;
	private String voiceTime;
	private String bak01;
	private String isfamly;
	private int messageType;
	/**
	 * Stored per conversation and read back through its getter.
	 */
	private int unreadMessageCount;
	private int placeAtTheTop;
	private int type;
	private int messageId;

	public String getOwnId() {
		return ownId;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getBak01() {
		return bak01;
	}

	public void setBak01(String bak01) {
		this.bak01 = bak01;
	}

	public void setIsfamly(String isfamly) {
		this.isfamly = isfamly;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public void setPlaceAtTheTop(int placeAtTheTop) {
		this.placeAtTheTop = placeAtTheTop;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
}
