/*
 * Centered list dialog with rounded white corners. It has an optional title, and each row is a
 * DialogMenuItem drawn as text with an optional left icon and a press highlight. The styling
 * setters only store values, which onCreateView reads when BaseDialog builds the view, so they
 * have to be called before that happens. A row click hands its position, the index into items, to
 * OnOperItemClickL. With no listener set, the click dismisses the dialog instead.
 */
package com.alnevan.midou.view.iosdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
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

import java.util.ArrayList;

/**
 * 居中的列表对话框：可选标题，每项是文字和图标，点击回调选中的一项
 */
public class NormalListDialog extends BaseDialog<NormalListDialog> {

	/**
	 * Passed straight to ArrayAdapter, which uses this list as its data, so row positions match
	 * the indexes in this list.
	 */
	private ArrayList<DialogMenuItem> items;
	private String title = "提示";
	private boolean titleShow = true;
	/**
	 * Background color shown only while a row is pressed; at other times the row is transparent.
	 */
	private int itemPressColor = Color.LTGRAY;
	private int itemTextColor = Color.BLACK;
	private float itemTextSize = 15;
	/**
	 * Stored in dp and converted with dp2px only when the background is built. For example, 5
	 * becomes 10 px at density 2.
	 */
	private float cornerRadius = 5;
	private OnOperItemClickL onOperItemClickL;

	public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
		super(context);
		this.items = items;
		// The width factor goes to BaseDialog, which does the sizing.
		widthScale(0.8f);
	}

	public NormalListDialog title(String title) {
		this.title = title;
		return this;
	}

	public NormalListDialog isTitleShow(boolean titleShow) {
		this.titleShow = titleShow;
		return this;
	}

	public NormalListDialog itemPressColor(int itemPressColor) {
		this.itemPressColor = itemPressColor;
		return this;
	}

	public NormalListDialog itemTextColor(int itemTextColor) {
		this.itemTextColor = itemTextColor;
		return this;
	}

	/** 单位 sp */
	public NormalListDialog itemTextSize(float itemTextSize) {
		this.itemTextSize = itemTextSize;
		return this;
	}

	/** 单位 dp */
	public NormalListDialog cornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		this.onOperItemClickL = onOperItemClickL;
	}

	@Override
	public View onCreateView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A GradientDrawable background gives the rounded corners. The ListView itself has no
		// background of its own.
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp2px(cornerRadius));
		layout.setBackground(bg);
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setPadding(dp2px(18), dp2px(10), 0, dp2px(10));
		// GONE, rather than INVISIBLE, so that a hidden title takes up no space above the list.
		tvTitle.setVisibility(titleShow ? View.VISIBLE : View.GONE);
		layout.addView(tvTitle);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<DialogMenuItem>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// ArrayAdapter first sets the row text from the item's toString, and the next
				// lines replace it with operName.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				DialogMenuItem item = getItem(position);
				tv.setText(item.operName);
				// A resId of 0 leaves the left drawable empty, so a row without an icon shows only
				// text.
				tv.setCompoundDrawablesWithIntrinsicBounds(item.resId, 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(itemTextColor);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
				// A new StateListDrawable is created for each row, so rows never share pressed
				// state through one drawable.
				StateListDrawable press = new StateListDrawable();
				// State sets are matched in the order they were added. The pressed entry must come
				// before the empty set, because the empty set matches every state.
				press.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(itemPressColor));
				press.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
				tv.setBackground(press);
				return tv;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A registered listener takes over from dismissing, so the dialog stays open until
				// the listener closes it.
				if (onOperItemClickL != null) {
					onOperItemClickL.onOperItemClick(parent, view, position, id);
				} else {
					dismiss();
				}
			}
		});
		layout.addView(listView);
		return layout;
	}

	@Override
	public void setUiBeforShow() {
	}
}
