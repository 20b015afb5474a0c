/*
 * A settings screen with two switch rows, one for CommonUtil.PLAY_VOICE and one for
 * CommonUtil.SHOCK, each stored through SharedPreUtil as the string "true" or "false". onCreate
 * reads both stored strings, sets each SwitchImageView to match, and wires three click listeners:
 * the back row closes the screen, and each switch row flips its image and writes the opposite
 * string back. The stored string, not the image, decides what gets written, so the two stay in
 * step only while the image was set from the stored value at start.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.SwitchImageView;

public class NewActivity extends Activity {
	private RelativeLayout rl_shock_btn,rl_voice_btn;
	RelativeLayout new_back_relativelayout;
	private SwitchImageView siv_shock_btn,siv_voice_btn;
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_layout);
		ActivityUtils.addActivity(this);
		sp = getSharedPreferences("config", MODE_PRIVATE);

		String playVoice = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.PLAY_VOICE, null);
		String shock = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.SHOCK, null);
		new_back_relativelayout = (RelativeLayout) this
				.findViewById(R.id.new_back_relativelayout);
		rl_shock_btn = (RelativeLayout) this.findViewById(R.id.rl_shock_btn);
		rl_voice_btn = (RelativeLayout) this.findViewById(R.id.rl_voice_btn);
		siv_voice_btn =(SwitchImageView) this
				.findViewById(R.id.siv_voice_btn);
		// Only the exact string "true" turns the switch on; any other stored value shows it off.
		if (playVoice.equals("true")) {
			siv_voice_btn.setSwitchStatus(true);
		} else {
			siv_voice_btn.setSwitchStatus(false);
		}
		siv_shock_btn = (SwitchImageView) this
				.findViewById(R.id.siv_shock_btn);
		if (shock.equals("true")) {
			siv_shock_btn.setSwitchStatus(true);
		} else {
			siv_shock_btn.setSwitchStatus(false);
		}
		new_back_relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_voice_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is re-read on each click so the write is the inverse of what is stored
				// now: "true" becomes "false", anything else becomes "true".
				String voice = SharedPreUtil.getString(
						PushApplication.context, CommonUtil.PLAY_VOICE, null);
				// The image is flipped without checking the stored value, relying on onCreate
				// having matched the two.
				siv_voice_btn.changeSwitchStatus();
				if (voice.equals("true")) {
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.PLAY_VOICE, "false");
				} else {
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.PLAY_VOICE, "true");
				}
			}
		});
		rl_shock_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as the voice row, on the SHOCK key: stored "true" is rewritten as
				// "false", any other value as "true".
				String shock = SharedPreUtil.getString(
						PushApplication.context, CommonUtil.SHOCK, null);
				siv_shock_btn.changeSwitchStatus();
				if (shock.equals("true")) {
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.SHOCK, "false");
				} else {
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.SHOCK, "true");
				}
			}
		});
	}

}
