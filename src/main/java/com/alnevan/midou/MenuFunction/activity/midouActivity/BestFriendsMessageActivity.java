/*
 * Shows a friend's profile, read from the "NewFriendsUI" preferences, and has a button that opens
 * the friend-verification screen. onCreate reads the preferences before init() binds the views,
 * because assign() shows those values. The login user id and token are also read from the
 * "loginUI" preferences. Back, from the header layout or the Back key, closes the screen.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.base.NewMyImageUtils;

public class BestFriendsMessageActivity extends FragmentActivity implements
        View.OnClickListener {

    RelativeLayout best_friends_message_back_relativelayout;
    ImageView best_friends_message_image;
    TextView best_friends_message_textview,best_friends_message_address,
        best_friends_message_phone;
    String city,userId,province,token,avatar,nick_name,phone_number;
    String idM,nick_nameM,avatarM,noteM;
    SharedPreferences preferencesL;
    Button best_friends_message_btn;
    boolean isIn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_friends_message_layout);
        ActivityUtils.addActivity(this);
        // Any key that is missing falls back to "", so a friend with no stored data shows blank
        // fields and an empty avatar URL.
        SharedPreferences preferences = getSharedPreferences("NewFriendsUI",
                MODE_PRIVATE);
        avatar = preferences.getString("avatar", "");
        nick_name = preferences.getString("nick_name", "");
        province=preferences.getString("province", "");
        city=preferences.getString("city", "");
        phone_number=preferences.getString("phone_number", "");
        preferencesL = getSharedPreferences("loginUI",
                MODE_PRIVATE);
        userId=preferencesL.getString("userId", "");
        token=preferencesL.getString("token", "");
        init();
    }

    private void init() {
        best_friends_message_back_relativelayout = (RelativeLayout) findViewById(R.id.best_friends_message_back_relativelayout);
        best_friends_message_image = (ImageView) findViewById(R.id.best_friends_message_image);
        best_friends_message_textview = (TextView) findViewById(R.id.best_friends_message_textview);
        best_friends_message_address = (TextView) findViewById(R.id.best_friends_message_address);
        best_friends_message_phone = (TextView) findViewById(R.id.best_friends_message_phone);
        best_friends_message_btn = (Button) findViewById(R.id.best_friends_message_btn);
        // Listeners are attached first. Then assign() fills the views with the values loaded in
        // onCreate.
        setOnClick();
        assign();
    }

    public void assign() {
    	NewMyImageUtils.getImageUtils(BestFriendsMessageActivity.this, avatar, best_friends_message_image);
		best_friends_message_textview.setText(nick_name);
    	// Province and city are shown on one line, joined by the whitespace literal between them.
    	best_friends_message_address.setText(province+"	"+city);
    	best_friends_message_phone.setText(phone_number);
    }

    private void setOnClick() {
        best_friends_message_back_relativelayout.setOnClickListener(this);
       best_friends_message_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.best_friends_message_back_relativelayout:
                finish();
                break;
            case R.id.best_friends_message_btn: 
            	// The verify screen is started without extras, so its "userId", "nickName" and
            	// "remark" extras are absent when it comes from here.
            	Intent intent = new Intent(BestFriendsMessageActivity.this,BestFriendsVerifyActivity.class);
            	startActivity(intent);
            	break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back key event closes the screen. Repeat events from a held key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
