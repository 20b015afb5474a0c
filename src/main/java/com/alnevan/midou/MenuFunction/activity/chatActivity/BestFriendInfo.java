/*
 * Shows the details of one chat contact, built from the intent extras headPic, name, userId and
 * type, and lets the user pin the conversation, clear its history, add the contact to a channel,
 * or open the removal and profile screens. Pin state is kept in two places that the toggle updates
 * together: a SharedPreferences boolean drives which of the open/close icons shows, and the
 * placeAtTheTop column of the matching Category rows holds the stored flag. onCreate fills the
 * fields, and onResume then finds the views and attaches the listeners that read those fields. A
 * new name returned from RemoveFriend goes into fName, and onDestroy broadcasts fName's final text
 * so the chat screen can update its title.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.CornerUtils;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.untils.ViewFindUtils;
import com.alnevan.midou.view.SwitchImageView;

import org.litepal.crud.DataSupport;

public class BestFriendInfo extends Activity {
    private String headPic;
    private String name;
    private String userId;
    private String type;
    private TextView fName;
    private RelativeLayout more;
    private SwitchImageView up_chat;
    private AlertDialog mMDlg;
    private RelativeLayout rl_up_chat;
    /**
     * Set to the newest instance in onCreate so other code can reach this screen and finish it.
     */
    public static Activity bestFriendInfoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_friend_info);
        bestFriendInfoActivity = this;
        ActivityUtils.addActivity(this);
        Intent intent = getIntent();
        headPic = intent.getStringExtra("headPic");
        name = intent.getStringExtra("name");
        userId = intent.getStringExtra("userId");
        type = intent.getStringExtra("type");
        fName = findViewById(R.id.name);
        fName.setText(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The action string is used exactly as written, including its space. The title comes from
        // fName rather than the name field, so a rename received in onActivityResult is what the
        // chat screen gets.
        Intent intent=new Intent("android.intent. Modify_title");
        String title=fName.getText().toString().trim();
        intent.putExtra("title",title);
        sendBroadcast(intent);
        LogUtil.d(PushApplication.context,"向聊天页面发送修改title的广播");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up and listeners attached on every resume. Running this again is
        // harmless because each setOnClickListener call replaces the previous listener.
        TextView title = findViewById(R.id.ivTitleName);
        more = findViewById(R.id.ivTitleBtnRight);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.cht_back);
        ImageView pic = (ImageView) findViewById(R.id.friend_pic);
        ImageView add = (ImageView) findViewById(R.id.add);
        rl_up_chat = (RelativeLayout) findViewById(R.id.rl_up_chat);
        RelativeLayout clean_chat = (RelativeLayout) findViewById(R.id.clean_chat);
        RelativeLayout ivTitleBtnRight = (RelativeLayout) findViewById(R.id.ivTitleBtnRight);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        title.setText("好友详情");
        ImageLoader.getInstance().displayImage(headPic,pic);
        final ImageView close = (ImageView) findViewById(R.id.close);
        final ImageView open = (ImageView) findViewById(R.id.open);
        // The key joins userId, "open" and type. For example, userId "42" and type "2" give
        // "42open2". When the key has never been written, the default false means not pinned, so
        // the close icon shows.
        boolean open1 = SharedPreUtil.getBoolean(PushApplication.context, userId + "open" +type, false);
        if(open1){
            close.setVisibility(View.GONE);
            open.setVisibility(View.VISIBLE);
        }else{
            close.setVisibility(View.VISIBLE);
            open.setVisibility(View.GONE);
        }
        //添加好友的点击事件
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BestFriendInfo.this,AddFriendMakeChannleActivity.class);
                intent.putExtra("id",""+userId);
                startActivity(intent);
            }
        });
        //置顶聊天的点击事件
        rl_up_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read again at click time instead of using the captured open1. That
                // way each tap flips the current state, and repeated taps alternate.
                boolean open1 = SharedPreUtil.getBoolean(PushApplication.context, userId + "open" +type, false);
                if(open1){
                        close.setVisibility(View.VISIBLE);
                        open.setVisibility(View.GONE);
                        SharedPreUtil.putBoolean(PushApplication.context, userId + "open" +type, false);
                        ContentValues values = new ContentValues();
                        values.put("placeAtTheTop", 0);
                        // The update matches on the signed-in user's id, the friend's id and the
                        // message type together. If no Category row matches yet, only the
                        // preference changes.
                        DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType=?", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), userId, type);
                }else{
                    close.setVisibility(View.GONE);
                    open.setVisibility(View.VISIBLE);
                    SharedPreUtil.putBoolean(PushApplication.context, userId + "open" +type, true);
                    ContentValues values = new ContentValues();
                    values.put("placeAtTheTop", 1);
                    String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType=?", ownId,userId,type);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivTitleBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent deleate = new Intent(PushApplication.context, RemoveFriend.class);
                deleate.putExtra("name",name);
                deleate.putExtra("userId",userId);
                deleate.putExtra("type",type);
                // Request code 2. onActivityResult checks only the result code, so it relies on
                // RemoveFriend returning resultCode 2 with a "name" extra.
                startActivityForResult(deleate, 2);
            }
        });
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(BestFriendInfo.this, FriendInfoActivity.class);
                intent1.putExtra("headPic",headPic);
                intent1.putExtra("name",name);
                intent1.putExtra("userId",userId);
                intent1.putExtra("type",type);
                startActivity(intent1);
            }
        });
        clean_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitGameAlert();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2 with non-null data changes the display, whatever the request code. The
        // local name hides the field, so the name field, which is passed on to later screens,
        // keeps the value from the launching intent.
        if (data != null && resultCode == 2) {
            String name = data.getStringExtra("name");
            fName.setText(name);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * show() is called before setContentView so the dialog's window exists and its default content
     * is already in place when it is replaced by the custom layout.
     */
    private void showExitGameAlert() {
        mMDlg = new AlertDialog.Builder(BestFriendInfo.this).create();
        mMDlg.show();
        Window window = mMDlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.content);
        title.setText("清空消息");
        content.setText("是否确认删除历史消息？再次进入消息时，所有消息将被清空");
        // The btn_ok handler only closes the dialog and leaves all data unchanged.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMDlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        // The handler on the button with id btn_cancel is the one that clears the history.
        cancel.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                                          // Deletes this conversation's messages for the signed-in
                                          // user: the friend's, and those sent to the friend.
                                          DataSupport.deleteAll(MessagePo.class, "own_id = ? and from_id=? and type=?",ownId, "" + userId,type);
                                          DataSupport.deleteAll(MessagePo.class, "own_id = ? and from_id=? and to_id=? and type=?",ownId, ownId, "" + userId,type);
                                          // The conversation's Category row is kept but its
                                          // summary is reset: time and content are blanked, unread
                                          // count goes to 0 and type to 0. The conversation
                                          // therefore stays listed with no preview.
                                          ContentValues values = new ContentValues();
                                          values.put("messageTime", "");
                                          values.put("messageContent", "");
                                          values.put("unreadMessageCount", 0);
                                          values.put("type", 0);
                                          DataSupport.updateAll(Category.class, values, "ownId = ? and messagetype = ? and userId=?",ownId, "" + type,userId);
                                          new SendChatActivity();
                                          // The open chat screen, if there is one, is closed along
                                          // with this one, so the user does not return to messages
                                          // that have just been removed.
                                          if (SendChatActivity.sendActivity != null) {
                                              SendChatActivity.sendActivity.finish();
                                          }
                                          finish();
                                          // The toast uses the application context, so it does not
                                          // depend on this activity, which has just been finished.
                                          ToastUtil.showToast(PushApplication.context, "已删除");
                                          mMDlg.cancel();
                                      }
        });
    }
    /**
     * A second confirmation dialog built on BaseDialog. Unlike the AlertDialog path, its confirm
     * action deletes the Category row for this conversation and removes only the messages whose
     * from_id is the friend.
     */
    public class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {
        private TextView tv_exit;
        private TextView tv_cancel;

        public CustomBaseDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            //设置宽度为屏幕的0.85
            widthScale(0.85f);
            showAnim(new Swing());
            View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
            tv_cancel = ViewFindUtils.find(inflate, R.id.tv_cancel);
            tv_exit = ViewFindUtils.find(inflate, R.id.tv_exit);
            TextView text=ViewFindUtils.find(inflate,R.id.text);
            text.setText("删除消息后，所有历史消息将被清空!");
            //设置背景
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"),
                    dp2px(5)));
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            // Uses tv_cancel and tv_exit, which are assigned in onCreateView, so those views must
            // already be inflated when this runs.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the rows are deleted and updated with
                    // the same ownId, userId and type criteria as the AlertDialog path.
                    dismiss();
                    String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    DataSupport.deleteAll(Category.class, "ownId = ? and userId=? and messageType=?",ownId, "" + BestFriendInfo.this.userId,BestFriendInfo.this.type);
                    DataSupport.deleteAll(MessagePo.class, "own_id = ? and from_id=? and type=?",ownId, "" + BestFriendInfo.this.userId,BestFriendInfo.this.type);
                    ContentValues values = new ContentValues();
                    values.put("messageTime", "");
                    values.put("messageContent", "");
                    values.put("unreadMessageCount", 0);
                    values.put("type", 0);
                    DataSupport.updateAll(Category.class, values, "ownId = ? and messagetype = ? and userId=?",ownId, "" + BestFriendInfo.this.type,BestFriendInfo.this.userId);
                    // Closes the chat screen and this screen, then confirms with a toast, in the
                    // same order as the other clear action.
                    new SendChatActivity();
                    if (SendChatActivity.sendActivity != null) {
                        SendChatActivity.sendActivity.finish();
                    }
                    BestFriendInfo.this.finish();
                    ToastUtil.showToast(PushApplication.context, "已删除");
                }
            });
        }
    }
}
