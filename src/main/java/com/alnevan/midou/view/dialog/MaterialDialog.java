/*
 * Builds the dialog's view in code: an optional title, the content text, and then a right-aligned
 * row of up to three text buttons. The builder setters only store values, and onCreateView reads
 * them when BaseDialog asks for the view, so they take effect only if they are called before that.
 * Each button looks up its listener by index when it is clicked. A button with no listener simply
 * dismisses the dialog; a button with a listener leaves dismissing to that listener.
 */
package com.alnevan.midou.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseDialog;

/**
 * 标题、内容和一到三个按钮的对话框
 */
public class MaterialDialog extends BaseDialog<MaterialDialog> {

	private String title = "温馨提示";
	private String content = "";
	private boolean titleShow = true;
	/**
	 * Only the first btnNum entries of btnTexts and listeners are used. Values above 3 behave like
	 * 3.
	 */
	private int btnNum = 2;
	/**
	 * Default labels, overwritten in place by btnText. For example, btnNum(2) with btnText("OK")
	 * shows "OK" followed by the second default label.
	 */
	private String[] btnTexts = { "取消", "确定", "继续" };
	private OnBtnClickL[] listeners = new OnBtnClickL[3];
	private TextView[] buttons = new TextView[3];

	public MaterialDialog(Context context) {
		super(context);
		widthScale(0.88f);
	}

	public MaterialDialog title(String title) {
		this.title = title;
		return this;
	}

	public MaterialDialog isTitleShow(boolean titleShow) {
		this.titleShow = titleShow;
		return this;
	}

	public MaterialDialog content(String content) {
		this.content = content;
		return this;
	}

	public MaterialDialog btnNum(int btnNum) {
		this.btnNum = btnNum;
		return this;
	}

	public MaterialDialog btnText(String... btnText) {
		// Extra arguments beyond the third are ignored, and any slot not covered keeps its earlier
		// text.
		for (int i = 0; i < btnText.length && i < 3; i++) {
			btnTexts[i] = btnText[i];
		}
		return this;
	}

	/** 按钮的点击，按从左到右的顺序 */
	public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
		// Listener i belongs to the button at index i, so passing null for one slot keeps that
		// button's dismiss-only behaviour.
		for (int i = 0; i < onBtnClickLs.length && i < 3; i++) {
			listeners[i] = onBtnClickLs[i];
		}
	}

	@Override
	public View onCreateView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setVisibility(titleShow ? View.VISIBLE : View.GONE);
		layout.addView(tvTitle);
		TextView tvContent = new TextView(context);
		tvContent.setText(content);
		tvContent.setTextColor(Color.DKGRAY);
		layout.addView(tvContent);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.RIGHT);
		// Buttons are added to the bar in index order, so button 0 is leftmost within the
		// right-aligned group.
		for (int i = 0; i < btnNum && i < 3; i++) {
			// The copy lets the click handler read listeners[index] when the click happens, so a
			// listener set after the view is built still takes effect.
			final int index = i;
			buttons[i] = new TextView(context);
			buttons[i].setText(btnTexts[i]);
			buttons[i].setTextColor(Color.rgb(0x33, 0x66, 0xcc));
			buttons[i].setPadding(dp2px(12), dp2px(8), dp2px(12), dp2px(8));
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listeners[index] != null) {
						listeners[index].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			bar.addView(buttons[i]);
		}
		layout.addView(bar);
		return layout;
	}

	@Override
	public void setUiBeforShow() {
	}
}
