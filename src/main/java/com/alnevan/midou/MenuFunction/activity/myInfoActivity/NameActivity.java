/*
 * Shows one friend, whose id and nickname come from the starting intent, with the nickname as
 * title. It opens ModifyFriend2 to rename the friend and can delete the friend. Deletion runs a
 * confirm dialog, then a loading dialog, then the DeleteFriend request. On success it fetches the
 * friend list again, removes the friend's local Category rows and chat messages, sends a broadcast
 * and closes the contact screens. A 401 reply to either request clears the stored user id and
 * token and sends the user to login. On every resume the current title is set as result code 100
 * for the caller.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseDialog;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ModifyFriend2;
import com.alnevan.midou.MenuFunction.activity.chatActivity.Swing;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.CornerUtils;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.untils.ViewFindUtils;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NameActivity extends FragmentActivity implements View.OnClickListener {
	
	RelativeLayout name_back_relativelayout;
	private RelativeLayout modify;
	private Button del_friend;
	private TextView title;
	/**
	 * The friend's id from the "id" extra; it is appended to DELETE_FRIEND and used in the local
	 * deletes.
	 */
	private String id;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_layout);
		ActivityUtils.addActivity(this);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		nickName = intent.getStringExtra("nickName");
		init();
	}

	public void init() {
		name_back_relativelayout = (RelativeLayout) findViewById(R.id.name_back_relativelayout);
		modify = (RelativeLayout) findViewById(R.id.modify);
		title = (TextView) findViewById(R.id.myinfo_scan_title);
		del_friend = (Button) findViewById(R.id.del_friend);

		title.setText(nickName);
		setOnClick();
	}

	public void setOnClick() {
		name_back_relativelayout.setOnClickListener(this);
		modify.setOnClickListener(this);
		del_friend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_back_relativelayout:
			finish();
			break;
		case R.id.modify:
			Intent intent = new Intent(NameActivity.this, ModifyFriend2.class);
			intent.putExtra("id", id);
			// Request code 1; onActivityResult puts the reply's "name" extra into the title.
			startActivityForResult(intent, 1);
			break;
		case R.id.del_friend:
			showExitGameAlert();
			break;
		}
	}
	
	//自定义基类
	public class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {
		private TextView tv_cancel;
	    private TextView tv_exit;

	    public CustomBaseDialog(Context context) {
	        super(context);
	    }

	    /**
	     * Builds the dialog body: 85% of screen width, a swing entry animation, the text "是否删除好友?"
	     * and a white background with 5 dp corners.
	     */
	    @Override
	    public View onCreateView() {
	        widthScale(0.85f);
	        showAnim(new Swing());
	        View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
	        tv_cancel = (TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
	        tv_exit = (TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
	        TextView text= (TextView) ViewFindUtils.find(inflate, R.id.text);
	        text.setText("是否删除好友?");
	        inflate.setBackgroundDrawable(
	                CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
	        return inflate;

	    }

	    /**
	     * Cancel only dismisses. Exit dismisses and sends the same delete request for id as
	     * showExitGameAlert, but without the loading dialog.
	     */
	    @Override
	    public void setUiBeforShow() {
	        tv_cancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dismiss();
	            }
	        });

	        tv_exit.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dismiss();
	                CommonUtil.runOnUIThread(new Runnable() {
	                    public void run() { 
	            				DeleteFriend req = new DeleteFriend();
	            				req.sendHttpUtilsGet(PushApplication.context,
	            						URLData.DELETE_FRIEND + id,
	            						new HashMap<String,String>());
	            			}
	        	});
	            }
	        });
	    }
	}

	/**
	 * The result is reset on each resume. After a rename in ModifyFriend2 changes the title, the
	 * caller gets the new name under "name" with result code 100 when this screen finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(NameActivity.this, BestFriendsActivity.class);
		intent.putExtra("name", title.getText().toString().trim());
		setResult(100, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent updates the title, whatever the request code.
		if (data != null) {
			String name = data.getStringExtra("name");
			title.setText(name);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * show() must come before setContentView on the window. The AlertDialog installs its own
	 * content when shown, so a layout set earlier would be replaced.
	 */
	private void showExitGameAlert() {
		final AlertDialog mDlg = new AlertDialog.Builder(this).create();
		mDlg.show();
		Window window = mDlg.getWindow();
		window.setContentView(R.layout.shrew_exit_dialog);
		// Going by the listeners, btn_ok only closes the dialog, while btn_cancel runs the
		// deletion.
		Button ok = (Button) window.findViewById(R.id.btn_ok); // “取消”按钮
		TextView title = (TextView) window.findViewById(R.id.tv_title);
		TextView content = (TextView) window.findViewById(R.id.content);

		title.setText("删除好友");
		content.setText("是否删除好友？");

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDlg.cancel();
			}
		});
		// “确定”按钮
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		// “确定”按钮点击事件
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The loading dialog stays up until DeleteFriend reaches one of its two callbacks.
				MakeLoadingDialog.ShowDialog(NameActivity.this, "正在删除, 请稍等...");

				CommonUtil.runOnUIThread(new Runnable() {
					public void run() {
							DeleteFriend req = new DeleteFriend();
							req.sendHttpUtilsGet(PushApplication.context,
									URLData.DELETE_FRIEND + id,
									new HashMap<String,String>());
					}

				});

				mDlg.cancel();
			}
		});
	}

	/**
	 * Description: 删除好友返回结果
	 */
	class DeleteFriend extends HttpManager2 {

		/**
		 * A failed request only closes the loading dialog; nothing local is deleted.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(NameActivity.this);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(NameActivity.this);// 去掉dialog
			LogUtil.d(PushApplication.context, "删除好友的返回：" + jsonObject);
			String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null);
			try {
				// "code" is read as a string. A missing key or a non-numeric value throws, and the
				// catch below prints it.
				String code = jsonObject.getString("code");

				if (Integer.valueOf(code) == 0) {
					// The friend list is fetched again so the cached FRIEND_LIST_INFO no longer
					// holds the deleted friend.
					FriendListHttp loadFriends = new FriendListHttp();
                    loadFriends.sendHttpUtilsGet(getApplicationContext(), URLData.FRIEND_LIST, new HashMap<String,String>());
					ToastUtil.showToast(PushApplication.context, "好友已删除");
					
					// Deletes only the current user's type "0" data for this friend. For Category
					// that means rows with messageType "0", userId equal to the friend id and
					// ownId the current user. For MessagePo it means rows from the friend to the
					// current user with type "0". Both counts are logged.
					int deleteFriendNum=DataSupport.deleteAll(Category.class, " messageType=? and userId=? and ownId = ?", "0", id, SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
					LogUtil.d(PushApplication.context, "已经删除了"+deleteFriendNum+"个好友----------");
					int deleteChatHistory=DataSupport.deleteAll(MessagePo.class, "from_id=? and own_id=? and type =?", id, ownId, "0");
		        	LogUtil.d(PushApplication.context, "已经删除了"+deleteChatHistory+"条聊天记录----------");
					// Broadcast so receivers registered for this action can update.
					Intent intent = new Intent("android.intent. REMOVE_FRIEND");
					PushApplication.context.sendBroadcast(intent);

					// Finishes the contacts and best-friends screens through the static references
					// read via these new instances, if set, then this screen.
					ContactsActivity mActivity = new ContactsActivity();
					BestFriendsActivity bActivity = new BestFriendsActivity();
					if (mActivity.contactActivity != null) {
						mActivity.contactActivity.finish();
					}
					if (bActivity.bestActivity != null) {
						bActivity.bestActivity.finish();
					}

					NameActivity.this.finish();
				} else if (code.equals("401")) {

					// Session expired: "nologin" is set to "24" and the user id and token are
					// removed. If no login screen is open, one is started by its action string and
					// the CHECK and isout flags are set. Then every activity registered with
					// ActivityUtils is finished.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity == null) {
						
						Intent mIntent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(mIntent);
						CommonUtil.CHECK=false;
						CommonUtil.isout=true;
					}
					ActivityUtils.finishAllActivity();
				} else if (Integer.valueOf(code) == 400) {
					ToastUtil.showToast(PushApplication.context,"还不是您的好友");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 获取好友列表http
	class FriendListHttp extends HttpManager {
		/**
		 * No network and request failure are both ignored, so the cached list stays as it was.
		 */
		@Override
		public void noNet(Context context) {
		}

		@Override
		public void handlerUrlFailse(Context context) {
		}

		/**
		 * Code 0 stores the whole raw response string under FRIEND_LIST_INFO. 401 runs the same
		 * logout as DeleteFriend, and parse errors are swallowed.
		 */
		@Override
		public void handlerUrlSuccess(Context context, String result) {
			LogUtil.d(PushApplication.context, "在主页面好友列表返回的结果：" + result);
			JSONObject ary;
			try {
				ary = new JSONObject(result);
				int code = ary.getInt("code");

				if (code == 401) {

					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();

					if (LoginActivity.mActivity == null) {
						Intent mIntent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(mIntent);

						CommonUtil.CHECK=false;
						CommonUtil.isout=true;

					}
					ActivityUtils.finishAllActivity();
				} else if (code == 0) {
					SharedPreUtil.putString(PushApplication.context, CommonUtil.FRIEND_LIST_INFO, result);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}

		}

	}

}
