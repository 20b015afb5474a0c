/*
 * Wraps each LisBabyAdapter row in a horizontal LinearLayout with a CheckBox first and the
 * parent's row view second, and sends play events with the "android.intent.action.Hsam" action.
 * Checked items collect in selected. setSelect fills or empties that set, and setStart opens
 * CreateActivity with the selected message URLs in list order, then clears the set. Boxes show
 * only in edit mode and only for msg_type 1 items.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.CreateActivity;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.SoundUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聆听宝贝的消息列表：行同 LisBabyAdapter，播放时发 Hsam 广播；编辑时语音前有勾选框，
 * setStart 把勾选的语音带到留声页（留住感动）
 */
public class HosAdapter extends LisBabyAdapter {

	/**
	 * Kept here as well as passed to super, for building rows and starting CreateActivity.
	 */
	protected Activity mActivity;
	protected List<MessageItem> mList;
	protected String midouId;
	private boolean isShow;
	/**
	 * Holds item references, and contains and remove rely on MessageItem.equals.
	 */
	protected List<MessageItem> selected = new ArrayList<MessageItem>();

	public HosAdapter(Context context, Activity activity, List<MessageItem> msgList, SoundUtil soundUtil, String midouId) {
		super(context, activity, msgList, soundUtil);
		this.mActivity = activity;
		this.mList = msgList;
		this.midouId = midouId;
		// Replaces the inherited playAction set by the superclass constructor.
		playAction = "android.intent.action.Hsam";
	}

	/** 是否显示勾选框（收起时勾选的还留着，setStart 要用） */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/** 全选或全不选语音 */
	public void setSelect(boolean isSelect) {
		// Changes only the set, so visible boxes update when their rows are bound again.
		selected.clear();
		if (isSelect) {
			for (MessageItem item : mList) {
				if (item.getMsg_type() == 1) {
					selected.add(item);
				}
			}
		}
	}

	/** 把勾选的语音（按列表顺序）带到留声页 */
	public void setStart(boolean isStart) {
		// Does nothing when isStart is false or nothing is selected.
		if (!isStart || selected.size() == 0) {
			return;
		}
		Intent intent = new Intent(mActivity, CreateActivity.class);
		intent.putStringArrayListExtra("voiceList", selectedUrls());
		intent.putStringArrayListExtra("photoList", new ArrayList<String>());
		intent.putExtra("create", "3");
		intent.putExtra("midouId", midouId);
		mActivity.startActivity(intent);
		// Cleared after launch, so the next edit starts with no selection.
		selected.clear();
	}

	/** 勾选的语音地址，按列表顺序 */
	protected ArrayList<String> selectedUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		// Walks mList instead of selected, so URLs follow list order, and selected items no longer
		// in mList are dropped.
		for (MessageItem item : mList) {
			if (selected.contains(item)) {
				urls.add(item.getMessage());
			}
		}
		return urls;
	}

	/**
	 * 每行包一层，语音行前面加勾选框
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is always a row built by this method: child 0 is the box and
		// child 1 is the parent's view.
		LinearLayout row = (LinearLayout) convertView;
		// Passing the old inner view lets the superclass recycle it, and it gets null on first
		// creation.
		View inner = super.getView(position, row == null ? null : row.getChildAt(1), parent);
		CheckBox box;
		if (row == null) {
			row = new LinearLayout(mActivity);
			box = new CheckBox(mActivity);
			row.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Weight 1 with zero width lets the inner view take all the space left after the box.
			row.addView(inner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		} else {
			box = (CheckBox) row.getChildAt(0);
		}
		final MessageItem item = mList.get(position);
		// The old listener is removed first, because on a recycled row it belongs to a different
		// item, and setChecked would otherwise change that item's selection.
		box.setOnCheckedChangeListener(null);
		box.setChecked(selected.contains(item));
		// Hidden boxes keep their selection, which matches the setShow comment.
		box.setVisibility(isShow && item.getMsg_type() == 1 ? View.VISIBLE : View.GONE);
		// A new listener each bind captures this row's item, so toggling affects only it.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selected.add(item);
				} else {
					selected.remove(item);
				}
			}
		});
		return row;
	}
}
