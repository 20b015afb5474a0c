/*
 * Shows one device's channel list and a separate list of temporary channel entries, both rebuilt
 * from a single GET response for the deviceId passed in the launching intent. onResume and a
 * receiver for the "android.intent.action.Refresh" broadcast both start that fetch through
 * ChannleInfoTerface, which refills channleList and tempList in place and installs new adapters.
 * The sort and done buttons switch drag mode on and off; a drop moves a row locally and posts the
 * swap, and a successful swap sets isChange so the reloaded list reopens in drag mode.
 * Long-pressing a channel can post a clear request, and success re-fetches the list.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseAnimatorSet;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.AddFriendAdapter;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.TempChannelAdapter;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.TempChannelAdapter.TempChannelBean;
import com.alnevan.midou.MenuFunction.bean.midouBean.AddFriendsBean;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.DragView.DragSortListView;
import com.alnevan.midou.view.DragView.DragSortListView.DropListener;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.dialog.MaterialDialog;
import com.alnevan.midou.view.dialog.OnBtnClickL;
import com.alnevan.midou.view.iosdialog.DialogMenuItem;
import com.alnevan.midou.view.iosdialog.NormalListDialog;
import com.alnevan.midou.view.iosdialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MidouAddFriendsActivity extends Activity implements OnClickListener{
    private DragSortListView listView;
    /**
     * Created either lazily by isShow or anew on every successful fetch; drag can only be turned
     * on after one of those ran, so onDrop can read rows from it.
     */
    private AddFriendAdapter addFriendAdapter;//当前Midou的频道信息列表
    private TextView title;
    private TextView paixu;
    private TextView over;
    /**
     * Row positions in the drag list match indexes here; the click, long-press and drop handlers
     * all index into it, and each fetch clears and refills it.
     */
    private List<AddFriendsBean> channleList;
    /**
     * Rebuilt from tempChannelData on each fetch that returns a non-empty array; an empty array
     * leaves the old entries here but hides their section.
     */
    private List<TempChannelBean> tempList;//临时频道
    private String nickName;
    private String deviceId;
    private RelativeLayout rl_addfriends_back;
    private AlertDialog dlg;
    private LinearLayout ll_acc;
    private View view_ll1;
    private ListView add_acc_list;
    /**
     * Set after a successful swap so the refresh that follows restores drag mode; the done button
     * clears it.
     */
    private boolean isChange;
    private TempChannelAdapter adapter;//临时频道适配器
    /**
     * Registered on the application context rather than the activity, so the unregister in
     * onDestroy is what stops it firing after this screen is gone.
     */
    private RefreshReceiver refreshReceiver;

    public void setBasIn(BaseAnimatorSet bas_in) {
        this.bas_in = bas_in;
    }
    public void setBasOut(BaseAnimatorSet bas_out) {
        this.bas_out = bas_out;
    }
    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;
    /**
     * Reused for every long press and cleared first, so the menu always holds exactly the single
     * entry from stringItems.
     */
    private ArrayList<DialogMenuItem> testItems = new ArrayList<>();
    private String[] stringItems = {"清空该频道"};
    /**
     * initView must run before initData, because initData writes the title into a view that
     * initView looks up; both lists exist before onResume starts the first fetch.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_addfriends);
        ActivityUtils.addActivity(this);
        Intent intent = this.getIntent();
        nickName = intent.getStringExtra("nickName");
        deviceId = intent.getStringExtra("deviceId");
        initView();
        initData();
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.Refresh");
        // From here on any broadcast with this action reloads the list, even while the activity is
        // paused.
        PushApplication.context.registerReceiver(refreshReceiver,filter);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from ChannelNextActivity reloads the list; the
        // loading dialog is closed in either handler of ChannleInfoTerface.
        MakeLoadingDialog.ShowDialog(this,"正在加载，请稍等...");
        new ChannleInfoTerface().sendHttpUtilsGet(MidouAddFriendsActivity.this,URLData.MIDOU_CHANILE_LIST+deviceId, new HashMap<String, Object>());

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it out would keep the receiver
        // registered on the application context.
        PushApplication.context.unregisterReceiver(refreshReceiver);
    }
    /**
     * 页面数据
     */
    private void initData() {
        title.setText(nickName);
        channleList = new ArrayList<>();
        tempList = new ArrayList<>();

    }
    /**
     * 获取页面组件
     */
    private void initView() {
        ll_acc = (LinearLayout) findViewById(R.id.ll_acc);
        view_ll1 = (View) findViewById(R.id.view_ll1);
        rl_addfriends_back = (RelativeLayout) findViewById(R.id.rl_addfriends_back);
        rl_addfriends_back.setOnClickListener(this);
        listView = (DragSortListView) findViewById(R.id.lv_addfriends_item);
        add_acc_list = (ListView) findViewById(R.id.add_acc);
        title = (TextView) findViewById(R.id.myinfo_scan_title);
        paixu = (TextView) findViewById(R.id.paixu);
        over = (TextView) findViewById(R.id.over);
        listView.setDropListener(onDrop);
        // Dragging starts disabled; only the sort button enables it.
        listView.setDragEnabled(false);
        //排序
        paixu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the done button is also what the item-click handler checks to tell that
                // sort mode is on.
                isShow(true);
                paixu.setVisibility(View.GONE);
                over.setVisibility(View.VISIBLE);
                listView.setDragEnabled(true);

            }
        });
        //完成
        over.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow(false);
                over.setVisibility(View.GONE);
                paixu.setVisibility(View.VISIBLE);
                listView.setDragEnabled(false);
                // Cleared so a later refresh (for example from the broadcast) does not switch drag
                // mode back on.
                isChange = false;

            }
        });
        //点击进入该频道信息
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the done button is visible the list is in sort mode, and taps are ignored
                // so a drag does not also open the channel page.
                int visibility =  over.getVisibility();
                if(visibility!=View.VISIBLE){
                    Intent intent = new Intent(MidouAddFriendsActivity.this,ChannelNextActivity.class);
                    AddFriendsBean addFriendsBean = channleList.get(position);
                    intent.putExtra("title", addFriendsBean.getItemTitle());
                    // The id and channel number are passed as strings by joining them to an empty
                    // string.
                    intent.putExtra("id", ""+addFriendsBean.getChannleId());
                    intent.putExtra("midouId",deviceId);
                    intent.putExtra("channelNum",""+addFriendsBean.getChannelNum());
                    startActivity(intent);
                }
            }
        });
        //长按该频道 并给出清空该频道的选项
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                testItems.clear();
                testItems.add(new DialogMenuItem(stringItems[0], 0));
                final NormalListDialog dialog = new NormalListDialog(MidouAddFriendsActivity.this, testItems);
                dialog.title("请选择").isTitleShow(false)
                        .itemPressColor(Color.parseColor("#cccccc"))
                        .itemTextColor(Color.parseColor("#303030"))
                        .itemTextSize(15)
                        .cornerRadius(2)
                        .widthScale(0.75f)
                        .show();
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int mposition, long id) {
                        // Channel number 1 may never be cleared, and a channel id of 0 is treated
                        // as already empty; only otherwise is the confirmation dialog opened.
                        int channelNum = channleList.get(position).getChannelNum();
                        if(channelNum == 1){
                            MaterialDialogOneBtn("频道不能被清空！");
                        }else{
                            AddFriendsBean addFriendsBean = channleList.get(position);
                            int channleId = addFriendsBean.getChannleId();
                            LogUtil.d(PushApplication.context,"频道ID："+channleId);
                            if(channleId==0){
                                MaterialDialogOneBtn("该频道已是空频道！");
                            }else{
                                showExitGameAlert(position,channleList);
                            }

                        }
                        // The menu closes whichever branch ran.
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        add_acc_list.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                return false;
            }

        });
    }
    /**
     * 清空频道的确认对话框
     */
    private void showExitGameAlert(final int position,final List<AddFriendsBean> channleList) {
        // The dialog is shown before its window content is replaced, since the custom layout is
        // set on the window of the dialog that is already showing.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        title.setText("清空频道");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("清空频道后，你将从频道里退出，无法查看原频道成员信息，是否确认清空？");
        // In this layout btn_ok only closes the dialog; the clear request is sent from the
        // btn_cancel handler below.
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading dialog, closes the confirmation, then posts userType 2 and the
                // deviceId to DEL_CHANEL with the channel id appended; Delchanelcon keeps the bean
                // for the response.
                MakeLoadingDialog.ShowDialog(MidouAddFriendsActivity.this,"正在删除，请稍等...");
                dlg.cancel();
                AddFriendsBean addFriendsBean = channleList.get(position);
                HashMap<String, Object> map = new HashMap<>();
                map.put("userType",2);
                map.put("userId",deviceId);
                new Delchanelcon(addFriendsBean).sendHttpUtilsPost(PushApplication.context, URLData.DEL_CHANEL +addFriendsBean.getChannleId(),map);
            }
        });
    }
    /**
     * Makes the adapter from channleList if no fetch has done so yet. Both branches call setIsShow
     * with the same argument, so the flag always ends up equal to isshow, and the list is then
     * redrawn.
     */
    public void isShow(boolean isshow) {
        if (addFriendAdapter == null) {
            addFriendAdapter = new AddFriendAdapter(this, channleList, listView);
        }
        if (addFriendAdapter.isShow()) {
            addFriendAdapter.setIsShow(isshow);
        } else {
            addFriendAdapter.setIsShow(isshow);
        }

        addFriendAdapter.notifyDataSetChanged();

    }
    /**
     * item位置调换 频道调换 拖拽
     */
    private DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if(from ==to){

            }else{
                if(to==0){
                    MaterialDialogOneBtn("频道1不能与别的频道切换");
                }else if(from == 0){
                    MaterialDialogOneBtn("频道1不能与别的频道切换");
                }else{
                    AddFriendsBean item = (AddFriendsBean) addFriendAdapter.getItem(from);
                    addFriendAdapter.remove(from);
                    addFriendAdapter.insert(item, to);
                    HashMap<String, Object> map = new HashMap<>();
                    // These beans are read after the adapter's remove and insert, and their
                    // channel numbers are not put in the request.
                    AddFriendsBean addFriendsBean = channleList.get(from);
                    AddFriendsBean addFriendsBean2 = channleList.get(to);
                    int startChannelId = addFriendsBean.getChannelNum();
                    int goalChannelId = addFriendsBean2.getChannelNum();
                    map.put("deviceId",deviceId);
                    map.put("startChannel",from+1);
                    map.put("goalChannel",to+1);
                    LogUtil.d(PushApplication.context,"from:"+from+"1");
                    LogUtil.d(PushApplication.context,"to:"+to+"1");
                    // This loading dialog is closed by the list fetch that ChannelChange starts
                    // after a successful swap.
                    MakeLoadingDialog.ShowDialog(MidouAddFriendsActivity.this,"正在替换频道，请稍等...");
                    new ChannelChange().sendHttpUtilsPost(PushApplication.context, URLData.CHANNEL_CHANGE, map);
                }
            }

        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_addfriends_back:
                finish();
                break;
        }

    }
    /**
     * One-button message dialog that closes when its button is pressed; its show and dismiss
     * animations are whatever setBasIn and setBasOut last stored.
     */
    private void MaterialDialogOneBtn(String msg) {
        final MaterialDialog dialog = new MaterialDialog(MidouAddFriendsActivity.this);
        dialog.btnNum(1)
                .content(msg)
                .btnText("确定")
                .showAnim(bas_in)
                .dismissAnim(bas_out)
                .show();
        dialog.setOnBtnClickL(

                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
    }
    /**
     * Any broadcast with the refresh action reloads the list without showing a loading dialog
     * first.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the application context, whereas onResume passes the activity itself.
            new ChannleInfoTerface().sendHttpUtilsGet(PushApplication.context,URLData.MIDOU_CHANILE_LIST+deviceId, new HashMap<String, Object>());
        }
    }

    /**
     * 获取频道列表
     */
    public class ChannleInfoTerface extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            final MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(MidouAddFriendsActivity.this);
            dialog.show("网络故障，请检查下网络");
            dialog.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context,"请求频道信息的返回："+response);
            MakeLoadingDialog.dismisDialog(context);
            try {
                // Only code 0 and code 401 are handled; any other code changes nothing. A missing
                // key makes the JSON getters throw, so the catch below ends parsing, possibly with
                // a list already cleared or part-filled.
                int code = response.getInt("code");
                if(code==0){
                JSONObject datas = response.getJSONObject("datas");
                JSONArray tempChannelData = datas.getJSONArray("tempChannelData");
                JSONArray channelRela = datas.getJSONArray("channelRela");
                LogUtil.d(PushApplication.context,"tempChannelData------:"+tempChannelData.length());

//                临时频道
                if(tempChannelData.length()==0){
                    ll_acc.setVisibility(View.GONE);
                    view_ll1.setVisibility(View.GONE);
                }else{
                    ll_acc.setVisibility(View.VISIBLE);
                    view_ll1.setVisibility(View.VISIBLE);
                    tempList.clear();
                    for (int i = 0; i <tempChannelData.length() ; i++) {
                        JSONObject jsonObject = tempChannelData.getJSONObject(i);
                        TempChannelBean tempBean = new TempChannelAdapter.TempChannelBean();
                        String nick_name = jsonObject.getString("nick_name");
                        String remark = jsonObject.getString("remark");
                        int id = jsonObject.getInt("id");
                        int from_user = jsonObject.getInt("from_user");
                        int user_id = jsonObject.getInt("user_id");
                        String avatar = jsonObject.getString("avatar");
                        int channel_info_id = jsonObject.getInt("channel_info_id");

                        tempBean.setAvatar(avatar);
                        tempBean.setChannel_info_id(channel_info_id);
                        tempBean.setFrom_user(from_user);
                        tempBean.setId(id);
                        tempBean.setNick_name(nick_name);
                        tempBean.setRemark(remark);
                        tempList.add(tempBean);
                    }
                    // A new adapter is made on each fetch, and it is also handed the section views
                    // ll_acc and view_ll1.
                    adapter = new TempChannelAdapter(MidouAddFriendsActivity.this,MidouAddFriendsActivity.this,tempList,deviceId,add_acc_list,ll_acc,view_ll1);
                    add_acc_list.setAdapter(adapter);
                    Utility.setListViewHeightBasedOnChildren(add_acc_list);
                }
//                频道信息
                channleList.clear();
                for (int i=0;i<channelRela.length();i++){

                    JSONObject jsonObject = channelRela.getJSONObject(i);
                    // The first entry must carry "id". Later entries may lack it, and then
                    // setChannleId is not called and the bean keeps its default id. Example: with
                    // three entries where the third has no id, only the first two receive ids from
                    // the response.
                    if(i==0){
                        AddFriendsBean channleBean = new AddFriendsBean();
                        int id = jsonObject.getInt("id");
                        int channel = jsonObject.getInt("channel");
                        String channelRemark = jsonObject.getString("channelRemark");
                        channleBean.setChannelNum(channel);
                        channleBean.setItemTitle(channelRemark);
                        channleBean.setChannleId(id);
                        channleList.add(channleBean);
                    }else {
                        AddFriendsBean channleBean = new AddFriendsBean();
                        int channel = jsonObject.getInt("channel");
                        String channelRemark = jsonObject.getString("channelRemark");
                        if(jsonObject.has("id")){
                            int id = jsonObject.getInt("id");
                            channleBean.setChannleId(id);
                            LogUtil.d(PushApplication.context,"有  Id--------------");
                        }else{
                            LogUtil.d(PushApplication.context,"没有  Id--------------");
                        }
                        channleBean.setChannelNum(channel);
                        channleBean.setItemTitle(channelRemark);

                        channleList.add(channleBean);
                        LogUtil.d(PushApplication.context,"添加后的集合长度："+channleList.size());
                    }
                }

                // Replacing the adapter drops any shown state set through isShow, so the isChange
                // check below puts sort mode back after a successful swap.
                addFriendAdapter = new AddFriendAdapter(MidouAddFriendsActivity.this, channleList, listView);
                LogUtil.d(PushApplication.context,"长度为-----："+channleList.size());
                listView.setAdapter(addFriendAdapter);
                Utility.setListViewHeightBasedOnChildren(listView);
                if(isChange){
                    isShow(true);
                    paixu.setVisibility(View.GONE);
                    over.setVisibility(View.VISIBLE);
                    listView.setDragEnabled(true);
                }
                }else if (code == 401){
                    // Code 401: stores "24" under "nologin" and removes the stored user id and
                    // token before leaving.
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
                    // A new LoginActivity object is made only to read its mActivity field; the
                    // login screen is started by its action string only when that field is null.
                    LoginActivity loginActivity = new LoginActivity();
                    if( loginActivity.mActivity == null){
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    // Runs whether or not the login screen was started above.
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除频道
     */
    class Delchanelcon extends HttpManager2 {
        AddFriendsBean addFriendsBean;
        public Delchanelcon(AddFriendsBean addFriendsBean){
            this.addFriendsBean = addFriendsBean;
        }
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context,"删除频道的返回："+response);
            MakeLoadingDialog.dismisDialog(context);

            try {
                int code = response.getInt("code");
                // On code 0 shows a success message for 2000 ms and reloads the list; other codes
                // only close the loading dialog.
                if(code==0){
                    final MyDialog dialog = new MyDialog(MidouAddFriendsActivity.this);
                    dialog.show("频道清除成功！");
                    dialog.dismiss(2000);
                    new ChannleInfoTerface().sendHttpUtilsGet(PushApplication.context,URLData.MIDOU_CHANILE_LIST+deviceId, new HashMap<String, Object>());

                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }
    /**
     * 频道替换
     */
    class ChannelChange extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context,"频道替换的返回："+response);

            try {
                int code = response.getInt("code");
                if(code==0){
                    // Set before the reload so the new adapter is put back into drag mode once the
                    // list returns; other codes leave the local reorder as it is.
                    isChange = true;
                    final MyDialog dialog = new MyDialog(MidouAddFriendsActivity.this);
                    dialog.show("频道对调成功！");
                    dialog.dismiss(2000);
                    //刷新
                    new ChannleInfoTerface().sendHttpUtilsGet(MidouAddFriendsActivity.this,URLData.MIDOU_CHANILE_LIST+deviceId, new HashMap<String, Object>());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

}
