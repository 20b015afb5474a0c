package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnevan.midou.MenuFunction.activity.storyActivity.SerializableMap;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.HosAdapter;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.SoundUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 留声页选语音：语音前总有勾选框，播放时发 CREATE 广播；setStart 用 CREATE_INFO 广播把勾选的语音
 * {url0, url1, ...} 交给留声页
 */
public class CreateCicyleAdapter extends HosAdapter {

	public CreateCicyleAdapter(Context context, Activity activity, List<MessageItem> msgList, SoundUtil soundUtil, String midouId) {
		super(context, activity, msgList, soundUtil, midouId);
		playAction = "android.intent.action.CREATE";
		setShow(true);
	}

	@Override
	public void setStart(boolean isStart) {
		if (!isStart) {
			return;
		}
		ArrayList<String> urls = selectedUrls();
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < urls.size(); i++) {
			map.put("url" + i, urls.get(i));
		}
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", serializableMap);
		Intent intent = new Intent("android.intent.action.CREATE_INFO");
		intent.putExtras(bundle);
		intent.setPackage(PushApplication.context.getPackageName());
		PushApplication.context.sendBroadcast(intent);
	}
}
