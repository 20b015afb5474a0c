/*
 * Account-safety screen that goes back, opens the password change screen, or logs out. Logout
 * deletes the isLogin.txt marker in the public Downloads directory and opens LoginActivity. The
 * screen finishes itself whenever it pauses.
 */
package com.alnevan.midou.MenuFunction.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.ModifyPasswordActivity;

import java.io.File;

public class AccountSafetyActivity extends FragmentActivity implements View.OnClickListener{
	
	RelativeLayout modify_relativelayout,account_back_relativelayout;
	Button exit_btn;
	/**
	 * Same path that the logout branch builds again in a local variable before deleting the file.
	 */
	File file=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/isLogin.txt");
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_safety_layout);
		ActivityUtils.addActivity(this);
		init();
		
	}
	public void init(){
		
		
		modify_relativelayout=(RelativeLayout)findViewById(R.id.modify_relativelayout);
		account_back_relativelayout=(RelativeLayout)findViewById(R.id.account_back_relativelayout);
		exit_btn=(Button)findViewById(R.id.exit_btn);
		setOnClick();
		
	}
	
	public void setOnClick(){
		
		modify_relativelayout.setOnClickListener(this);
		account_back_relativelayout.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.account_back_relativelayout:
				finish();
				break;
			case R.id.modify_relativelayout:
				Intent intent=new Intent(AccountSafetyActivity.this,ModifyPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.exit_btn:	
				File file=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/isLogin.txt");
				// The marker file is deleted only if it exists, and LoginActivity opens either
				// way.
				if(file.exists()){
					file.delete();
				}
				Intent intent1=new Intent(AccountSafetyActivity.this,LoginActivity.class);
				startActivity(intent1);
				break;
			
		}
	}
	
	
	@Override    
	protected void onPause() {
		super.onPause();
		// Finishing on pause means that starting another screen, such as the password or login
		// screen, closes this one, so pressing back there does not return here.
		finish();
	}
	@Override      
	public void finish() {
		super.finish();
	}
}
