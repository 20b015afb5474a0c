/*
 * Bottom sheet: a grey title, a list of the item strings, and a cancel row, with the window pinned
 * to the bottom of the screen in the constructor. The title and size setters take effect only if
 * they are called before BaseDialog requests the view from onCreateView. An item click passes its
 * position, which is the index into items, to OnOperItemClickL. With no listener set, the click
 * only dismisses the dialog; with a listener, the dialog stays open unless the listener closes it.
 * The cancel row always dismisses.
 */
package com.alnevan.midou.view.iosdialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseDialog;

/**
 * ios 风格的底部操作菜单：标题、各选项和取消。点击的位置就是 items 中的下标
 */
public class ActionSheetDialogIOS extends BaseDialog<ActionSheetDialogIOS> {

	private String[] items;
	private String title = "提示";
	/**
	 * Title size in sp, applied with COMPLEX_UNIT_SP so that it follows the user's font scale.
	 */
	private float titleTextSize_SP = 14.5f;
	private OnOperItemClickL onOperItemClickL;

	/** animateView 是随对话框一起动画的 View，可以为 null */
	public ActionSheetDialogIOS(Context context, String[] items, View animateView) {
		super(context);
		this.items = items;
		// getWindow is available right after super(context), so the bottom gravity is set before
		// the dialog is ever shown.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public ActionSheetDialogIOS title(String title) {
		this.title = title;
		return this;
	}

	public ActionSheetDialogIOS titleTextSize_SP(float titleTextSize_SP) {
		this.titleTextSize_SP = titleTextSize_SP;
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		this.onOperItemClickL = onOperItemClickL;
	}

	@Override
	public View onCreateView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize_SP);
		tvTitle.setTextColor(Color.GRAY);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(0, dp2px(10), 0, dp2px(10));
		layout.addView(tvTitle);
		ListView listView = new ListView(context);
		// simple_list_item_1's root is a TextView, so ArrayAdapter fills it with each string's
		// text and the override only restyles it.
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast holds because of the layout above. Changing the layout to one whose
				// root is not a TextView would break this line.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.rgb(0x00, 0x7a, 0xff));
				return tv;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener replaces the dismiss. It gets the same position that ArrayAdapter
				// used, so items[position] is the chosen option.
				if (onOperItemClickL != null) {
					onOperItemClickL.onOperItemClick(parent, view, position, id);
				} else {
					dismiss();
				}
			}
		});
		layout.addView(listView);
		TextView tvCancel = new TextView(context);
		tvCancel.setText("取消");
		tvCancel.setGravity(Gravity.CENTER);
		tvCancel.setTextColor(Color.rgb(0x00, 0x7a, 0xff));
		tvCancel.setPadding(0, dp2px(12), 0, dp2px(12));
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(tvCancel);
		return layout;
	}

	@Override
	public void setUiBeforShow() {
	}
}
