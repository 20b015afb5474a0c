/*
 * Holds one chat message for the chat screen, with getters and setters and no logic. Some fields
 * have two getters: getMsg_type matches getMsgType, and getTime matches getDate. systemTime is
 * fixed when the object is created. isSend, sendFail and showTime are public and also have
 * setters.
 */
package com.alnevan.midou.thirdparty.chatmessage;

/**
 * 聊天界面的一条消息
 */
public class MessageItem {
	/** 0 文字, 1 语音, 2 图片 */
	private int msgType;
	private String name;
	/** 消息时间（秒） */
	private long date;
	private String message;
	private String headImg;
	/** true 收到的消息, false 自己发的 */
	private boolean comMeg;
	private int isNew;
	private int voiceTime;
	private String id;
	private int type;
	private int from_type;
	private int from_id;
	private int to_id;
	private int msgid;
	private String create_time;
	/** 0 未播放, 1 已播放, 2 发送失败, 3 已重发 */
	private int msgState;
	private int isPlayingDrawbale;
	/** 创建时的系统时间，发送完成时用来找到这条消息 */
	private long systemTime = System.currentTimeMillis();
	public boolean isSend;
	public int sendFail;
	public boolean showTime;

	public MessageItem() {
	}

	/**
	 * Fields not passed here, such as type, from_id, to_id and msgState, keep their default of 0,
	 * and create_time stays null.
	 */
	public MessageItem(int msgType, String name, long date, String message, String headImg, boolean comMeg,
			int isNew, int voiceTime, String id) {
		this.msgType = msgType;
		this.name = name;
		this.date = date;
		this.message = message;
		this.headImg = headImg;
		this.comMeg = comMeg;
		this.isNew = isNew;
		this.voiceTime = voiceTime;
		this.id = id;
	}

	public boolean isComMeg() {
		return comMeg;
	}

	public void setComMeg(boolean comMeg) {
		this.comMeg = comMeg;
	}

	public int getMsgType() {
		return msgType;
	}

	/**
	 * Returns the same msgType value as getMsgType.
	 */
	public int getMsg_type() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFrom_type() {
		return from_type;
	}

	public void setFrom_type(int from_type) {
		this.from_type = from_type;
	}

	public int getFrom_id() {
		return from_id;
	}

	public void setFrom_id(int from_id) {
		this.from_id = from_id;
	}

	public int getTo_id() {
		return to_id;
	}

	public void setTo_id(int to_id) {
		this.to_id = to_id;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Returns date, the same value as getDate.
	 */
	public long getTime() {
		return date;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public int getIsPlayingDrawbale() {
		return isPlayingDrawbale;
	}

	public void setIsPlayingDrawbale(int isPlayingDrawbale) {
		this.isPlayingDrawbale = isPlayingDrawbale;
	}

	/**
	 * Both constructors set this from the clock when the object is built, and there is no setter
	 * to change it.
	 */
	public long getSystemTime() {
		return systemTime;
	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}

	public void setSendFail(int sendFail) {
		this.sendFail = sendFail;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
}
