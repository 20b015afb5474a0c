/*
 * Lists the phone's contacts as "name  number" rows; tapping one opens BestFriendsMessageActivity
 * with that number in the friendPhone extra. Contacts load only once READ_CONTACTS is held: at
 * once below API 23 or when already granted, otherwise after the permission callback reports a
 * grant. loadContacts fills names and phones together, so a list position indexes both.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsMessageActivity;

import java.util.ArrayList;

/**
 * 手机联系人：点击一个号码，查找这个用户
 */
public class PhoneActivity extends Activity {

	private static final int READ_CONTACTS = 1;
	private ListView lv_phone;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> phones = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		ActivityUtils.addActivity(this);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.phone_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_phone = (ListView) findViewById(R.id.lv_phone);
		lv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhoneActivity.this, BestFriendsMessageActivity.class);
				// The row position indexes phones directly, which holds because loadContacts adds
				// to names and phones in the same order.
				intent.putExtra("friendPhone", phones.get(position));
				startActivity(intent);
			}
		});
		// On API 23 and above without the permission, loading waits for
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, READ_CONTACTS);
		} else {
			loadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial or an empty result loads nothing, and the list keeps no adapter.
		if (requestCode == READ_CONTACTS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	/** 读出手机联系人的名字和号码（号码只留数字） */
	private void loadContacts() {
		// Both lists are cleared first so a second load does not duplicate rows.
		names.clear();
		phones.clear();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Non-digits are stripped, so "+86 100 2000 3000" becomes "8610020003000"; a null
				// number becomes "".
				String phone = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D", "");
				// Longer numbers keep their last 11 digits, which drops a leading country code:
				// "8610020003000" becomes "10020003000".
				if (phone.length() > 11) {
					phone = phone.substring(phone.length() - 11);
				}
				// The display row joins name and number with two spaces; phones holds the bare
				// number for the same position.
				names.add(cursor.getString(0) + "  " + phone);
				phones.add(phone);
			}
			cursor.close();
		}
		// A new adapter is set on every load, so the list shows the freshly read lists.
		lv_phone.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
