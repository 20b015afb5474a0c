/*
 * A LitePal model for one chat message, whose fields are stored as table columns through
 * DataSupport. Ids, types, size and create_time are ints, while system_time and bak01 are strings.
 * own_id, send and system_time have setters only.
 */
package com.alnevan.midou.db.LitePal.po;

import org.litepal.crud.DataSupport;

/**
 * 一条聊天消息
 */
public class MessagePo extends DataSupport {

	private int own_id;
	private int from_id;
	private int to_id;
	private int type;
	private int msg_type;
	private int create_time;
	private int size;
	private int from_type;
	private int message_id;
	private int message_state;
	private boolean send;
	private String message;
	private String system_time;
	private String bak01;

	public void setOwn_id(int own_id) {
		this.own_id = own_id;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getFrom_type() {
		return from_type;
	}

	public void setFrom_type(int from_type) {
		this.from_type = from_type;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public int getMessage_state() {
		return message_state;
	}

	public void setMessage_state(int message_state) {
		this.message_state = message_state;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSystem_time(String system_time) {
		this.system_time = system_time;
	}

	public String getBak01() {
		return bak01;
	}

	public void setBak01(String bak01) {
		this.bak01 = bak01;
	}
}
