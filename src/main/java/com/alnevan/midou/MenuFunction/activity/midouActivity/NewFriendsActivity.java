/*
 * Shows the new-friends screen: it loads pending friend requests from the server into a pull list
 * and lets the user search for a user by phone number, open a QR scanner, or show a dialog with
 * their own QR card. init finds the views and wires the listeners, then assign reads saved values
 * and sends the pending-list request, whose callback builds the adapter. A successful search saves
 * the found user's fields to shared preferences and opens BestFriendsMessageActivity. Scan results
 * come back through onActivityResult under SCANNIN_GREQUEST_CODE, and a static field holds the
 * current instance from onCreate to onDestroy.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MakeScanImage;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsMessageActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.MipcaActivityCapture;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.NewFriendsListViewAdapter;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.midouBean.MidouData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.XListViewDown;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新朋友界面
 */
public class NewFriendsActivity extends FragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener,XListViewDown.IXListViewListener {

	RelativeLayout new_friends_relativelayout, new_friends_code_relativelayout, new_friends_back_relativelayout;
	EditText new_friends_edittext;
	XListViewDown new_friends_listview;
	NewFriendsListViewAdapter adapter;
	/**
	 * Page counter; only onLoadMore advances it, and no request in this class reads it.
	 */
	int page=1;
	List<MidouData> mList=null;
	Handler mHandler;
	/**
	 * newfridendActivity is set in onCreate and cleared in onDestroy; mActivity is not assigned
	 * here.
	 */
	public static Activity mActivity,newfridendActivity;
	String note,avatar, nick_name,userId,token,nick_nameM,avatarM,noteM,idM;

	/**
	 * Request code passed to startActivityForResult for the scanner; onActivityResult matches on
	 * it to handle only scan results.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView mTextView;
	private ImageView mImageView,mScanImage;
	private int code;
	View view;
	/**
	 * Starts true and becomes false in the search success callback, so searches made after a
	 * successful lookup clear the input field.
	 */
	boolean isFlag=true;//判断是否直接输入手机号码查询到好朋友
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friends_layout);
		ActivityUtils.addActivity(this);
		// Publishes this instance through the static field so it can be reached from outside;
		// onDestroy clears it only while it still points here.
		newfridendActivity= this;
		
		// userId and token are read from the login preferences into fields; no code in this class
		// uses them after that.
		SharedPreferences preferences =getSharedPreferences("loginUI",this.MODE_PRIVATE );
		userId = preferences.getString("userId", "");
		token=preferences.getString("token","");
		
		init();
	}

	/**
	 * Must run after setContentView, since every findViewById here depends on the inflated layout;
	 * listeners are wired before assign sends the first request.
	 */
	public void init() {
		new_friends_relativelayout = (RelativeLayout) findViewById(R.id.new_friends_relativelayout);
		new_friends_code_relativelayout = (RelativeLayout) findViewById(R.id.new_friends_code_relativelayout);
		new_friends_back_relativelayout = (RelativeLayout) findViewById(R.id.new_friends_back_relativelayout);
		new_friends_edittext = (EditText) findViewById(R.id.new_friends_edittext);
		new_friends_listview = (XListViewDown) findViewById(R.id.new_friends_listview);
		mTextView = (TextView) findViewById(R.id.result);
		mImageView = (ImageView) findViewById(R.id.qrcode_bitmap);
		setOnClick();
		assign();
	}

	public void assign() {
		
		// Empty parameter map; the pending-list request sends no extra parameters.
		HashMap maps = new HashMap();
		SharedPreferences preferences=getSharedPreferences("BestFriendsVerifyUI", this.MODE_PRIVATE);
		note = preferences.getString("note", "");
		avatar = preferences.getString("avatar", "");
		nick_name = preferences.getString("nick_name", "");
		// The list is created before the request is sent because the success callback appends to
		// it and hands the same list to the adapter.
		mList=new ArrayList<MidouData>();
		// Load-more is disabled on the list, but this activity is still registered as its listener
		// so onLoadMore stays hooked up.
		new_friends_listview.setPullLoadEnable(false);
		new_friends_listview.setXListViewListener(this);
		mHandler = new Handler();
		// 获取待验证朋友接口
		new NewFriendsListViewInterface().sendHttpUtilsGet(PushApplication.context,URLData.GETAPPLICATIONFRIENDLIST, maps);
	}
	
	public void setOnClick() {
		new_friends_relativelayout.setOnClickListener(this);
		new_friends_code_relativelayout.setOnClickListener(this);
		new_friends_back_relativelayout.setOnClickListener(this);
		new_friends_edittext.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.new_friends_back_relativelayout:
			finish();
			break;

		case R.id.new_friends_relativelayout:// 扫一扫
			Intent intent = new Intent();
			intent.setClass(NewFriendsActivity.this, MipcaActivityCapture.class);
			// CLEAR_TOP removes any activities above an existing scanner instance in the task, so
			// the user returns to a single scanner screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;

		case R.id.new_friends_code_relativelayout:// 我的二维码
			
			 view=LayoutInflater.from(this).inflate(R.layout.scan_dialog_layout, null);
				mScanImage=(ImageView) view.findViewById(R.id.scan_image);
				TextView pic_name=(TextView) view.findViewById(R.id.pic_name);
				ImageView person=(ImageView) view.findViewById(R.id.scan_person_pic);
				TextView scan_address=(TextView) view.findViewById(R.id.scan_adress);
			
			// Province defaults to null and city to an empty string; with province "A" and city ""
			// the label reads "A " with a trailing space, and a null or empty province shows the
			// unknown-address text.
			String privice=SharedPreUtil.getString(PushApplication.context, CommonUtil.PROVINCE, null);
			String city=SharedPreUtil.getString(PushApplication.context, CommonUtil.CITY, "");
			
			if(privice!=null&&!privice.equals("")){
				scan_address.setText(privice+" "+city);
			}else{
				scan_address.setText("地址 未知");
			}
			String picUrl=SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
			LogUtil.d(PushApplication.context, "图片地址："+picUrl);
			ImageLoader.getInstance().displayImage(picUrl, person, ImageLoaderOptions.fadein_options);
			String nice_name=SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null);
			if(nice_name!=null&&nice_name.length()>0){
				pic_name.setText(nice_name);
			}else{
				pic_name.setText("暂无");
			}
			// Draws the user's QR code into the dialog's image view before the dialog is shown.
			MakeScanImage.makeScanImage(mScanImage);
			
			final Dialog dialog=new Dialog(this,R.style.AlertDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			Window window=dialog.getWindow();
			// The window attributes are read and written back unchanged; only FLAG_BLUR_BEHIND is
			// added to blur the screen behind the dialog.
			WindowManager.LayoutParams lp=window.getAttributes();
			
			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			window.setAttributes(lp);
			
			dialog.show();
			
			
 
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		 // Only the keyboard's search action is handled; any other action returns false so the
		 // default editor handling still runs.
		 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
             /*隐藏软键盘*/
             InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
             // 按手机号码搜索用户
             String find_user_id=new_friends_edittext.getText().toString();
             // Empty input shows a toast and sends nothing; the request URL is the GETUSER prefix
             // followed by the raw field text.
             if(!"".equals(find_user_id)){
            
             MakeLoadingDialog.ShowDialog(this,"");
             HashMap maps=new HashMap();
             new NewFriendsInterface().sendHttpUtilsGet(PushApplication.context,URLData.GETUSER+new_friends_edittext.getText().toString(), maps);
             }else{
            	 Toast.makeText(this, "请输入要搜索的手机号码", Toast.LENGTH_LONG).show();
             }
             // This check runs right after the request is sent, before its callback, so the first
             // search keeps the text and later ones clear it.
             if(!isFlag){
            	 new_friends_edittext.setText("");
             }
             
         }else {
        	 return false;
         }
		
		// Returning true tells the editor the search action was consumed.
		return true;
	}

	/**
	 * Callback for the phone-number search; both paths close the loading dialog opened in
	 * onEditorAction.
	 */
	class NewFriendsInterface extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context context) {

			// The loading dialog is closed first so the failure message is not hidden behind it;
			// the failure dialog closes itself after 2000 ms.
			MakeLoadingDialog.dismisDialog(context);
			MakeLoadingDialogFail mMakeLoadingDialogFail=new MakeLoadingDialogFail(NewFriendsActivity.this);
			mMakeLoadingDialogFail.show("网络故障，请检查下网络");
			mMakeLoadingDialogFail.dismiss(2000);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context,"新朋友搜索成功返回："+ jsonObject);
			String code;
			MakeLoadingDialog.dismisDialog(context);
			try {
				code=jsonObject.getString("code");
				String nick_name_add,avatar_add,id_add,phone_number_add,area_add,province_add,city_add,remark_add;
				int isFriend_add;
				// Code 400 means no such user and shows a message for 2500 ms; code 0 carries the
				// user in "datas"; any other code only closes the loading dialog.
				if(Integer.valueOf(code)==400){
					MakeLoadingDialogFail mMakeLoadingDialogFail=new MakeLoadingDialogFail(NewFriendsActivity.this);
					mMakeLoadingDialogFail.show("该用户不存在！");
					mMakeLoadingDialogFail.dismiss(2500);
				}else if(Integer.valueOf(code)==0){
					JSONObject object=jsonObject.getJSONObject("datas");
					nick_name_add= object.getString("nick_name");
					phone_number_add= object.getString("phone_number");
					province_add= object.getString("province");
					city_add= object.getString("city");
					area_add= object.getString("area");
					avatar_add= object.getString("avatar");
					id_add= object.getString("id");
					// isFriend is read as an int and saved with putInt, unlike the other fields,
					// which are strings.
					isFriend_add=object.getInt("isFriend");//是否被请求或好友的标示
					remark_add=object.getString("remark");
					
					
					
					// The found user's fields go to shared preferences under "bf_" keys; the
					// intent below carries no extras, so the next screen gets its data only
					// through these keys.
					SharedPreUtil.putString(PushApplication.context, "bf_nike_name",nick_name_add);
					SharedPreUtil.putString(PushApplication.context, "bf_phone_number", phone_number_add);
					SharedPreUtil.putString(PushApplication.context, "bf_province", province_add);
					SharedPreUtil.putString(PushApplication.context, "bf_city", city_add);
					SharedPreUtil.putString(PushApplication.context, "bf_area", area_add);
					SharedPreUtil.putString(PushApplication.context, "bf_avatar", avatar_add);
					SharedPreUtil.putString(PushApplication.context, "bf_id", id_add);
					
					SharedPreUtil.putString(PushApplication.context, "bf_remark", remark_add);
					SharedPreUtil.putInt(PushApplication.context, "bf_nisFriend", isFriend_add);
					
					Intent intent=new Intent(NewFriendsActivity.this,BestFriendsMessageActivity.class);
					
					startActivity(intent);
					// Set only after the next screen has been started, so a missing or non-zero
					// code leaves the field text in place on later searches.
					isFlag=false;
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}

	}
	@Override
	public void onLoadMore() {
		
		// Runs on the main-thread handler after 2000 ms: advances page, refreshes the adapter and
		// stops the load-more footer.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				page++;
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	private void onLoad() {
		new_friends_listview.stopLoadMore();
	}
	
	/**
	 * Callback for the pending-request list; on failure it shows a toast and leaves the list
	 * without an adapter.
	 */
	class NewFriendsListViewInterface extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context context) {
			Toast.makeText(NewFriendsActivity.this, "服务器连接失败",Toast.LENGTH_LONG).show();
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			
			
			LogUtil.d(PushApplication.context,"等待好友验证接口返回："+jsonObject);	
			try {
				// A missing "datas" array throws JSONException, which skips the adapter setup and
				// leaves the list empty.
				JSONArray datas = jsonObject.getJSONArray("datas");
				for (int i = 0; i < datas.length(); i++) {
					MidouData mData=new MidouData();
					// 要添加的好友昵称
					mData.nick_nameM = datas.getJSONObject(i).getString("nick_name");
					//头像地址
					mData.avatarM = datas.getJSONObject(i).getString("avatar");
					//验证信息
					mData.noteM = datas.getJSONObject(i).getString("note");
					//好友Id
					mData.friend_id = datas.getJSONObject(i).getString("friend_id");
					//邀请消息id
					mData.msgId = datas.getJSONObject(i).getString("id");
					
					// Besides the public fields, the request type is stored through setType for
					// the adapter to use.
					mData.setType(datas.getJSONObject(i).getString("type"));
					mList.add(mData);					
				}
								
				// The adapter is created once every item has been added, and gets this activity
				// both as its context and as a second argument.
				adapter= new NewFriendsListViewAdapter(NewFriendsActivity.this,NewFriendsActivity.this, mList);		
				new_friends_listview.setAdapter(adapter);
				
				

				LinearLayout result_ll = (LinearLayout) NewFriendsActivity.this.findViewById(R.id.result_ll);
				// With no pending requests, the result_ll section is hidden; otherwise its
				// visibility is left as set in the layout.
				if (mList.size()==0) {
					result_ll.setVisibility (android.view.View.GONE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}


	@Override
	protected void onDestroy() {
		// Clears the static field only if it still refers to this instance, so destroying an older
		// instance does not remove a newer one.
		if (newfridendActivity == this) {
			newfridendActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the returned intent is read without a null check; the "result" text
				// and "bitmap" parcelable fill the result views.
				Bundle bundle = data.getExtras();
				mTextView.setText(bundle.getString("result"));
				mImageView.setImageBitmap((Bitmap) data.getParcelableExtra("bitmap"));

			}
			break;
		}
	}
}
