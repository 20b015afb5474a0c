/*
 * Unbinds a device after asking whether its old channel data should be cleared. The deviceId
 * extra, read once in initView, is used both in the request and to find the device in the cached
 * account JSON. The action sheet posts isClear 1 or 0 to the unbind endpoint. On code 0,
 * UnbindDevice marks the device unbound in the cache and records a local system message. It then
 * refreshes user info, broadcasts a change and closes the page through TimeCount after two
 * seconds.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.GetUserInfo;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.iosdialog.ActionSheetDialogIOS;
import com.alnevan.midou.view.iosdialog.OnOperItemClickL;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MidouUnbindActivity extends Activity implements View.OnClickListener{

    private RelativeLayout rl_unbind_back,rl_unbind_item;
    /**
     * Kept as text: cached entries are read with getString and compared with equals, so both sides
     * are compared as strings.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_unbind);
        ActivityUtils.addActivity(this);
        initView();
    }
    private void initView() {
        deviceId = getIntent().getStringExtra("deviceId");
        rl_unbind_back = (RelativeLayout) findViewById(R.id.rl_unbind_back);
        rl_unbind_back.setOnClickListener(this);
        rl_unbind_item = (RelativeLayout) findViewById(R.id.rl_unbind_item);
        rl_unbind_item.setOnClickListener(this);


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_unbind_back:
                finish();
                break;
            case R.id.rl_unbind_item:
                showUnbindDialog();
                break;
        }
    }
    private void showUnbindDialog() {
        ActionSheetDialog();
    }

    /**
     * 清空样式的dialog
     */
    private void ActionSheetDialog() {
         // The item order decides the request: position 0 clears channel data and position 1 keeps
         // it.
         final String[] stringItems = {"清空频道", "不清空频道"};
        final ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(MidouUnbindActivity.this,
                stringItems, null);
        dialog.title("咪豆解除绑定，是否需要清空旧有的频道数据？").titleTextSize_SP(14.5f)
                .show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int  position,
                                        long id) {
                // Only the clearing branch shows a loading dialog. Both branches post the same
                // deviceId with a different isClear, and the sheet closes right after sending,
                // before any reply.
                if (position == 0){
                    //清空
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("deviceId",deviceId);
                    params.put("isClear",1);
                    MakeLoadingDialog.ShowDialog(MidouUnbindActivity.this, "");
                    new UnbindDevice().sendHttpUtilsPost(PushApplication.context, URLData.UNBIND_DEVICE,params);

                }else if (position == 1){
                    //不清空
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("deviceId",deviceId);
                    params.put("isClear",0);
                    new UnbindDevice().sendHttpUtilsPost(PushApplication.context, URLData.UNBIND_DEVICE,params);
                }
                dialog.dismiss();
            }
        });
    }
    //解绑接口
        class UnbindDevice extends HttpManager2{

            @Override
            public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
                MakeLoadingDialog.dismisDialog(context);
                LogUtil.d(PushApplication.context,"解绑咪豆的返回："+jsonObject);

                try {
                    // Any code other than 0 shows the server's "msg" for two seconds and leaves
                    // the cache and page unchanged.
                    int code = jsonObject.getInt("code");
                    if (code == 0){
                        //解绑成功的话，找到对应的device，把buildDevice置为0
                        String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                        JSONObject jsonObject1my = null;
                        try {
                            // If the cached string cannot be parsed, the inner catch skips the
                            // cache update, the notice, the timer and the message. The user-info
                            // refresh and broadcast after that catch still run.
                            jsonObject1my = new JSONObject(myjson);
                            JSONObject datas = jsonObject1my.getJSONObject("datas");
                        JSONArray deviceList = datas.getJSONArray("deviceList");
                        for(int i=0;i<deviceList.length();i++) {
                            JSONObject object =deviceList.getJSONObject(i);
                            String id = object.getString("deviceId");

                            if (id.equals(deviceId)){

                                // Only the matching entry gets buildDevice 0; the whole JSON,
                                // other entries included, is then written back to the preference.
                                object.put("buildDevice",0);
                            }

                        }
                        String s = jsonObject1my.toString();
                        SharedPreUtil.putString(PushApplication.context,CommonUtil.MY_JSON,s);

                            MyDialog myDialog1 = new MyDialog(MidouUnbindActivity.this);
                            myDialog1.show("解绑成功");
                            myDialog1.dismiss(2000);
                            // Matches the two-second notice: the timer's onFinish closes this page
                            // once the notice is gone.
                            new MidouUnbindActivity.TimeCount(2000,1000).start();
                            //解绑之后应该增加本地的消息，存入数据库

                            MessagePo messagePo = new MessagePo();
                            // create_time is stored in whole seconds, while system_time below
                            // keeps milliseconds as a string.
                            messagePo.setCreate_time( (int)(System.currentTimeMillis() / 1000));
                            messagePo.setMessage("你需要给我买个咪豆呦！");
                            messagePo.setMsg_type(0);
                            messagePo.setType(10);
                            // Integer.valueOf throws for a null or non-numeric id or user id. That
                            // jumps to the inner catch and skips the message save; the refresh and
                            // the broadcast below still run, and the timer above is already running.
                            messagePo.setFrom_id(Integer.valueOf(deviceId));
                            messagePo.setFrom_type(1);
                            messagePo.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context,CommonUtil.USER_ID,null)));
                            messagePo.setSend(false);
                            messagePo.setSystem_time(System.currentTimeMillis()+"");
                            messagePo.setMessage_state(0);
                            // Walks the already updated list again to find the device's
                            // channelInfoId, which becomes the message's target.
                            JSONArray deviceList1= jsonObject1my.getJSONObject("datas").getJSONArray("deviceList");
                            for (int i=0;i<deviceList1.length();i++){
                                String deviceId1 = deviceList1.getJSONObject(i).getString("deviceId");
                                if (deviceId1.equals(deviceId)){
                                    messagePo.setTo_id(deviceList1.getJSONObject(i).getInt("channelInfoId"));
                                    ContentValues values = new ContentValues();
                                    values.put("messageContent","你需要给我买个咪豆呦！");
                                    // Sets the stored preview text on rows whose ownId is the user
                                    // id, messageType is 10 and userId column equals the
                                    // channelInfoId. If no row matches, nothing changes.
                                    DataSupport.updateAll(Category.class, values,"ownId = ? and messageType = ? and userId= ?",SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null)
                                            ,"10",""+ deviceList1.getJSONObject(i).getInt("channelInfoId"));
                                }
                            }
                            // saveThrows raises on a failed save, which lands in the catch below
                            // after the cache, notice and timer steps have already run.
                            messagePo.saveThrows();
                        } catch (Exception e) {
                            LogUtil.d(context,"解绑异常："+e);
                        }
                        // Runs whether or not the inner steps succeeded: it fetches fresh user
                        // info and notifies Photo_change listeners with msg "msg".
                        new GetUserInfo().sendHttpUtilsGet(context,URLData.GETINFO+SharedPreUtil.getString(PushApplication.context,CommonUtil.USER_ID,null),new HashMap<String, Object>());
                        Intent intent = new Intent("android.intent.action.Photo_change");
                        intent.putExtra("msg","msg");
                        PushApplication.context.sendBroadcast(intent);
                    }else {
                        MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(MidouUnbindActivity.this);
                        makeLoadingDialogFail.show(jsonObject.getString("msg"));
                        makeLoadingDialogFail.dismiss(2000);
                        
                    }
                } catch (Exception e) {
                    LogUtil.d(context,"解绑异常："+e);
                }
            }

            @Override
            public void handlerUrlFailse(Context context) {
                // Only the loading dialog closes on failure. No message appears and the page stays
                // open.
                MakeLoadingDialog.dismisDialog(context);
            }
        }
    /**
     * Used only to close the page after a successful unbind. With an empty onTick, just the total
     * duration matters.
     */
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            finish();
        }
    }
}
