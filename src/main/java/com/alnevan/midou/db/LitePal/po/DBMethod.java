/*
 * Turns chat MessageItem objects into MessagePo rows and saves each one. Each row is also stamped
 * with the current time in milliseconds, as text, and with the user id stored in shared
 * preferences.
 */
package com.alnevan.midou.db.LitePal.po;

import android.content.Context;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;

public class DBMethod {

	private final MessagePo messagepo;
	public DBMethod(Context context) {

		messagepo = new MessagePo();

	}
	
	/**
	 * 存数据库
	 */
	public void saveMsg(MessageItem item, int type,int from_id,boolean isMySend){
		
		if(item.isComMeg()){	
		}
		MessagePo messagepo = new MessagePo();
		messagepo.setSize(item.getVoiceTime());
		// The (int) cast keeps only the low 32 bits of the long date value.
		messagepo.setCreate_time((int) item.getDate());
		messagepo.setMsg_type(type);
		messagepo.setMessage(item.getMessage());
		messagepo.setFrom_id(from_id);
		messagepo.setSend(isMySend);
		messagepo.setSystem_time(System.currentTimeMillis()+"");
		// With no stored USER_ID, the null default reaches Integer.valueOf, which throws
		// NumberFormatException, so save() is never reached and no row is written.
		messagepo.setOwn_id(Integer.valueOf(SharedPreUtil.getString(
				PushApplication.context, CommonUtil.USER_ID, null)));
			messagepo.save();	

	}
	
	
	/**
	 * Like saveMsg, but it also records the recipient id. Note the mapping: tyoe goes to the type
	 * column and type goes to msg_type.
	 */
	public void saveMsg2(MessageItem item,int tyoe,int toID,int type,int from_id,boolean isMySend){
		
		if(item.isComMeg()){	
		}
		MessagePo messagepo = new MessagePo();
		messagepo.setSize(item.getVoiceTime());
		messagepo.setCreate_time((int) item.getDate());
		messagepo.setMsg_type(type);
		messagepo.setMessage(item.getMessage());
		messagepo.setFrom_id(from_id);
		messagepo.setSend(isMySend);
		messagepo.setTo_id(toID);
		messagepo.setType(tyoe);
		messagepo.setSystem_time(System.currentTimeMillis()+"");
		messagepo.setOwn_id(Integer.valueOf(SharedPreUtil.getString(
				PushApplication.context, CommonUtil.USER_ID, null)));
			messagepo.save();	

	}
	
	//读取数据库
	public void readMsg(){
		
	
	
	}
		
}
