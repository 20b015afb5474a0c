/*
 * Shows the user's cloud collection as one list of albums followed by stories, fetched from the
 * server, and lets each entry be opened, shared, deleted, moved or pushed to a bound device.
 * onCreate shows a loading dialog, starts a 20-second TimeCount and sends the CLOUDFIRST request.
 * CloudInterface fills the static mLists, which CloudAdapter renders, and TimeCount sets timeout
 * so that a reply arriving after it fires is ignored. Each row's menu button opens
 * showImagePickDialog for albums or showImagePickDialog2 for stories, which lead to
 * deleteMyMessage, deleteMyMessage2, DownMidou or other screens. Their HttpManager2 handlers
 * update mLists and redraw, or show the server's msg, and a 401 reply clears the stored login and
 * finishes every activity.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.storyBean.CloudData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds mActivity, adapter and mLists in static fields so that the static deleteMyMessage and the
 * static DeleteAlbumInterface can reach the live screen, its list and its adapter.
 */
public class CloudActivity extends FragmentActivity implements View.OnClickListener {
    private Intent intent;
    ListView listview;
    Button created_btn;//创建相册
    /**
     * Set to this screen in onCreate. The static delete path and the failure dialogs use it as
     * their Context and as the Activity that starts the login screen.
     */
    private static Activity mActivity;
    /**
     * Replaced whenever the list is rebuilt. The delete handlers call notifyDataSetChanged on
     * whichever adapter is current.
     */
    static CloudAdapter adapter;
    /**
     * Shared by the activity, its handlers and the adapter: the adapter is given this same list
     * object, so adding or removing entries here followed by notifyDataSetChanged updates the
     * rows.
     */
    static List<CloudData> mLists;
    String token;
    String userId;
    private String code;
    private TextView rl_cloud_back;
    int idInt;
    String id;
    String idS;
    /**
     * Reset to false by each CloudAdapter constructor and returned by its isShow().
     */
    private boolean isShow;
    /**
     * The 20-second guard for the first CLOUDFIRST request. It is cancelled by a failure, by a
     * handled reply and in onDestroy.
     */
    private TimeCount mTimer;
    /**
     * 0 while a CLOUDFIRST reply is still wanted, 1 once TimeCount has finished. CloudInterface
     * checks it before parsing.
     */
    private int timeout=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clound_layout);
        mActivity = this;
        ActivityUtils.addActivity(this);
        // Writes downLoadType as "3" to shared preferences. Nothing in this class reads it back.
        SharedPreUtil.putString(PushApplication.context,"downLoadType","3");
        init();
        // The list is created before the request is sent and before the adapter is built, so the
        // success handler has a list to add to and the adapter sees the same object.
        mLists = new ArrayList<CloudData>();
        MakeLoadingDialog.ShowDialog(this,"正在加载，请稍等...");
        //20秒计时
        mTimer = new TimeCount(20000,1000);
        mTimer.start();
        new CloudInterface().sendHttpUtilsGet(PushApplication.context, URLData.CLOUDFIRST,new HashMap<String, Object>());
        adapter = new CloudAdapter(CloudActivity.this, mLists);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from showing its timeout dialog against a screen that has
        // been destroyed.
        mTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /********创建相册的回调*******************/
        String create = SharedPreUtil.getString(PushApplication.context,"newCreate",null);
        if(create != null){
            // A new list is used so that the reloaded albums and stories are not appended after
            // the entries already shown.
            mLists = new ArrayList<CloudData>();
            if(mLists.size()>0){
                mLists.clear();
            }
            timeout=0;
            new CloudInterface().sendHttpUtilsGet(PushApplication.context, URLData.CLOUDFIRST,new HashMap<String, Object>());
            // A new adapter is needed because the old one still holds the previous list object.
            // Binding it here makes the reload's rows appear once notifyDataSetChanged runs in
            // CloudInterface.
            adapter = new CloudAdapter(CloudActivity.this, mLists);
            listview.setAdapter(adapter);
            // Removing the key limits the reload to one per "newCreate" value. Later resumes keep
            // the current list.
            SharedPreUtil.removeString(PushApplication.context,"newCreate");
        }
    }
    /**
     * Finds the list, the create button and the back control, then wires the two clicks to
     * onClick.
     */
    private void init() {
        listview = (ListView) findViewById(R.id.listview);
        // The empty header is added before setAdapter, as older ListView versions require. Rows
        // handle taps with their own listeners, so the header does not shift the positions that
        // getView uses.
        listview.addHeaderView(new View(this));
        created_btn = (Button) findViewById(R.id.created_btn);
        rl_cloud_back = (TextView) findViewById(R.id.rl_cloud_back);
        setOnClick();

    }
    /**
     * Handles the reply to CLOUDFIRST, both from onCreate and from the reload in onResume.
     */
    class CloudInterface extends HttpManager2{
        @Override
        public void handlerUrlFailse(Context context) {
            // Cancelling the timer on failure keeps the timeout message from following the
            // network-failure message.
            mTimer.cancel();
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
            dialog.show("网络故障，请检查下网络");
            dialog.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            // The loading dialog is dismissed even when the reply is then ignored because the
            // timer already fired.
            MakeLoadingDialog.dismisDialog(context);
            // Once the timer has fired, timeout is 1 and this whole handler does nothing. The
            // reload in onResume sets it back to 0, so its response is handled.
            if(timeout==0) {
                mTimer.cancel();
                LogUtil.d(PushApplication.context, "故事模块首页  云收藏显示接口的返回：" + jsonObject);
                try {
                    // The reply is expected to look like {"datas":{"album":[...],"story":[...]}}.
                    // A missing "datas" or "album" throws before anything is added, and the catch
                    // then only redraws.
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONArray album = datas.getJSONArray("album");
                    if (album.length() == 0) {
                    }
                    // Albums are added first with postion 0 and type "0", then stories with
                    // postion 1 and type "1". Albums therefore always come before stories in the
                    // list. A missing key throws JSONException and stops parsing. Items already
                    // added stay in mLists and are shown by the catch below.
                    for (int i = 0; i < album.length(); i++) {
                        CloudData data = new CloudData();
                        data.type = "0";
                        data.postion = 0;
                        // Each field is read with getString, so an album without cover, title,
                        // description or id stops the loop at that item.
                        data.cover = album.getJSONObject(i).getString("cover");
                        data.title = album.getJSONObject(i).getString("title");
                        data.description = album.getJSONObject(i).getString("description");
                        data.id = album.getJSONObject(i).getString("id");
                        mLists.add(data);
                    }
                    JSONArray story = datas.getJSONArray("story");
                    for (int i = 0; i < story.length(); i++) {
                        CloudData data = new CloudData();
                        data.type = "1";
                        data.postion = 1;
                        data.cover = story.getJSONObject(i).getString("cover");
                        // Stories store their label in name, not title. The story row and the
                        // share dialog read name.
                        data.name = story.getJSONObject(i).getString("name");
                        data.description = story.getJSONObject(i).getString("description");
                        data.id = story.getJSONObject(i).getString("id");
                        mLists.add(data);
                    }
                    // One redraw after both loops, so the list does not refresh once per item.
                    adapter.notifyDataSetChanged();
                    // Only a reply with zero albums and zero stories gets here with an empty list,
                    // and shows the no-collection dialog for 2000 ms.
                    if (mLists.size() == 0) {
                        MyDialog dialogS = new MyDialog(CloudActivity.this);
                        dialogS.show(CommonUtil.noCloud);
                        dialogS.dismiss(2000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Static so that the static deleteMyMessage can create it. It reaches the screen only through
     * the static mActivity, mLists and adapter.
     */
    static class DeleteAlbumInterface extends HttpManager2{
        /**
         * The id whose entry is removed from mLists after a successful delete. It is set by
         * deleteMyMessage before sending.
         */
        String albumId;
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
            dialog.show("网络故障，请检查下网络");
            dialog.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context,"专辑删除的返回："+jsonObject);
            try {
                // code is read as a string and parsed: "0" deletes locally, "401" logs out, and
                // any other number shows the server's msg. A non-numeric code throws
                // NumberFormatException, which the catch only prints.
                String code = jsonObject.getString("code");
                if(Integer.valueOf(code) == 0){
                    MyDialog dialogS = new MyDialog(mActivity);
                    dialogS.show("删除成功！");
                    dialogS.dismiss(2000);
                    // Only the first entry with the deleted album's id is removed, then the list is redrawn.
                    Iterator<CloudData> iterator = mLists.iterator();
                    while(iterator.hasNext()) {
                        CloudData data = iterator.next();
                        String id = data.id;
                        if(id.equals(albumId)){
                            iterator.remove();
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else if(code.equals("401")){
                    //删除本地
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    //结束所有的activity
                    LoginActivity loginActivity = new LoginActivity();
                    if(loginActivity.mActivity==null){
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    // Runs whether or not login was started, and closes this screen too, because
                    // onCreate registered it with ActivityUtils.
                    ActivityUtils.finishAllActivity();
                }else {
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
                    dialog.show(jsonObject.getString("msg"));
                    dialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static entry point used by the album delete confirmation. It shows a loading dialog on
     * mActivity, which DeleteAlbumInterface dismisses on success or failure.
     */
    public static void deleteMyMessage(String stotyid){
        MakeLoadingDialog.ShowDialog(mActivity,"正在删除...");
        DeleteAlbumInterface request = new DeleteAlbumInterface();
        // String concatenation turns a null id into "null", which matches no entry, so nothing
        // would be removed locally.
        String ids = "" +stotyid;
        // The local entry is removed and the list redrawn by DeleteAlbumInterface, only when
        // code is 0.
        request.albumId = ids;
        // The album id is appended to ALBUMDEL as part of the path, and the parameter map is
        // empty. For example, id 42 requests ALBUMDEL + "42".
        request.sendHttpUtilsGet(PushApplication.context, URLData.ALBUMDEL + stotyid,new HashMap<String, Object>());
    }

    private void setOnClick() {
        created_btn.setOnClickListener(this);
        rl_cloud_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cloud_back:
                finish();
                break;
            case R.id.created_btn:
                intent = new Intent(CloudActivity.this, NewCreatedActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Renders two row layouts chosen by each entry's postion: 0 gives an album row (cloud_item),
     * any other value gives a story row (cloud_item_one). viewHolder and viewHolder1 are fields,
     * but each getView call sets them before use, so they only carry the current row.
     */
    class CloudAdapter extends BaseAdapter {
        int first;
        Context context;
        /**
         * This starting list is replaced in the constructor by the list passed in, which makes the
         * adapter share the activity's list object.
         */
        List<CloudData> mLists = new ArrayList<>();
        String token;
        String userId;
        ViewHolder viewHolder = null;
        ViewHolder1 viewHolder1 = null;
        boolean isFalse = true;
        private int i = -1;

        final private int TYPE_ONE = 0;
        final private int TYPE_TWO = 1;
        private final int TYPE_COUNT = 2;


        public CloudAdapter(Context context, List<CloudData> mLists) {
            this.context = context;
            this.mLists = mLists;
            // Building an adapter resets the outer isShow flag and the isSelect flag to false.
            isShow = false;
            isSelect = false;
        }


        public boolean isShow() {
            return isShow;
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes when earlier entries are deleted.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of values getItemViewType can return (0 and 1), or ListView
            // recycling can hand a row of the wrong layout to getView.
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            int type = mLists.get(position).postion;
            // Example: postion 0 gives type 0 (album), postion 1 gives type 1 (story). Any other
            // nonzero value also gives 1.
            return type == 0 ? 0 : 1;
        }

        private boolean isSelect;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The type is computed first because ListView only passes back a convertView of the
            // same type. That is why the tag can be cast straight to ViewHolder or ViewHolder1.
            int type = getItemViewType(position);
            LogUtil.d(PushApplication.context, "故事和专辑  type:" + type);
            if (convertView == null) {
                switch (type) {
                    case TYPE_ONE:
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cloud_item, null);
                        viewHolder.cover = (ImageView) convertView.findViewById(R.id.cover);
                        viewHolder.cover_play = (ImageView) convertView.findViewById(R.id.cover_play);
                        viewHolder.oval_btn_image = (RelativeLayout) convertView.findViewById(R.id.oval_btn_image);
                        viewHolder.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative);
                        viewHolder.description = (TextView) convertView.findViewById(R.id.description);
                        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                        viewHolder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);
                        viewHolder.move_relative = (RelativeLayout) convertView.findViewById(R.id.move_relative);
                        viewHolder.download_relative = (RelativeLayout) convertView.findViewById(R.id.download_relative);
                        viewHolder.delete_relative = (RelativeLayout) convertView.findViewById(R.id.delete_relative);
                        // The holder is stored as the tag so that a recycled row skips these
                        // findViewById lookups.
                        convertView.setTag(viewHolder);
                        break;
                    case TYPE_TWO:
                        viewHolder1 = new ViewHolder1();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cloud_item_one, null);
                        viewHolder1.cover = (ImageView) convertView.findViewById(R.id.cover);
                        viewHolder1.cover_play = (ImageView) convertView.findViewById(R.id.cover_play);
                        viewHolder1.oval_btn_image = (RelativeLayout) convertView.findViewById(R.id.oval_btn_image);
                        viewHolder1.hide_relative1 = (LinearLayout) convertView.findViewById(R.id.hide_relative);
                        viewHolder1.description = (TextView) convertView.findViewById(R.id.description);
                        viewHolder1.title = (TextView) convertView.findViewById(R.id.title);
                        viewHolder1.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);
                        viewHolder1.move_relative = (RelativeLayout) convertView.findViewById(R.id.move_relative);
                        viewHolder1.download_relative = (RelativeLayout) convertView.findViewById(R.id.download_relative);
                        convertView.setTag(viewHolder1);
                        break;

                }
            } else {
                switch (type) {
                    case TYPE_ONE:
                        viewHolder = (ViewHolder) convertView.getTag();
                        break;
                    case TYPE_TWO:
                        viewHolder1 = (ViewHolder1) convertView.getTag();
                        break;

                }
            }

            switch (type) {
                case TYPE_ONE:
                    viewHolder.title.setText(mLists.get(position).title);
                    // Album rows also check type "0". An entry with postion 0 but another type
                    // shows a toast instead of starting a cover load.
                    if (mLists.get(position).type.equals("0")) {
                        // Uses no_bg while loading, for an empty URI and on failure. It caches on
                        // disk but not in memory and decodes as RGB_565, which uses 2 bytes per
                        // pixel instead of the 4 of ARGB_8888.
                        DisplayImageOptions round_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_bg).showImageForEmptyUri(R.drawable.no_bg).showImageOnFail(R.drawable.no_bg)
                                .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance().displayImage(mLists.get(position).cover, viewHolder.cover, round_options);
                    } else {
                        Toast.makeText(context, "很抱歉", Toast.LENGTH_LONG).show();
                    }

                    viewHolder.description.setText(mLists.get(position).description);
                    // Listeners are set again on every bind, so a recycled row's buttons use the
                    // position it now shows, not the one it was first built for.
                    viewHolder.oval_btn_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //更多操作的按钮显示
                            String id = mLists.get(position).getId();
                            showImagePickDialog(CloudActivity.this, id,position);
                        }
                    });

                    //条目收藏
                    viewHolder.item_relative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CloudActivity.this, CollectionStoryListActivity.class);
                            intent.putExtra("collectionID", mLists.get(position).getId());
                            intent.putExtra("Storytype", 2);
                            intent.putExtra("titleName", mLists.get(position).getTitle());
                            startActivity(intent);
                        }
                    });
                    break;


                case TYPE_TWO:
                    // Story rows show name. title is never set for stories in CloudInterface.
                    viewHolder1.title.setText(mLists.get(position).name);
                    if (mLists.get(position).type.equals("1")) {
                        // Only a failure image is set for story covers, with no loading or
                        // empty-URI placeholder.
                        DisplayImageOptions round_options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.iconfont_touxiang)
                                .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance().displayImage(mLists.get(position).cover, viewHolder1.cover, round_options);
                    } else {
                        Toast.makeText(context, "很抱歉", Toast.LENGTH_LONG).show();
                    }
                    viewHolder1.oval_btn_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //更多操作的按钮显示
                            String id = mLists.get(position).getId();
                            showImagePickDialog2(CloudActivity.this,id,position);
                        }
                    });
                    // A story tap first fetches the story's details. StroyInfoInterface then opens
                    // the player only if that request returns code 0.
                    viewHolder1.item_relative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.STORY_INFO + mLists.get(position).getId(),new HashMap<String, Object>());
                        }
                    });
                    break;
            }

            return convertView;
        }

        /**
         * The story row holder has no delete_relative. Story deletion is reached only through
         * showImagePickDialog2.
         */
        class ViewHolder1 {
            ImageView cover, cover_play;
            TextView description, title;
            RelativeLayout oval_btn_image, item_relative, move_relative, download_relative;
            LinearLayout hide_relative1;

        }

        class ViewHolder {
            ImageView cover, cover_play;
            TextView description, title;
            RelativeLayout oval_btn_image, item_relative, move_relative, download_relative, delete_relative;
            LinearLayout hide_relative;
        }
    }

    /**
     * Handles the STORY_INFO reply for a tapped story row. It has no loading dialog to dismiss.
     */
    class StroyInfoInterface extends HttpManager2{
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
            dialog.show("网络故障，请检查下网络");
            dialog.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"收藏故事详情的返回："+jsonObject);
            try {
                // Here code is read with getInt, unlike the string parsing in the delete handlers.
                // A missing key throws and the catch only prints.
                int code = jsonObject.getInt("code");
                if(code == 0){
                    //跳转进入详情
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    String id = datas.getString("id");
                    String cover = datas.getString("cover");
                    String address = datas.getString("address");
                    String description = datas.getString("description");
                    String name = datas.getString("name");
                    Intent intent=new Intent(CloudActivity.this,VoiceBroadCastActivity.class);
                    intent.putExtra("cover",cover);
                    intent.putExtra("address",address);
                    intent.putExtra("description",description);
                    intent.putExtra("name",name);
                    intent.putExtra("num",id);
                    // Storytype is sent as the string "3" here, while the album screen gets the
                    // int 2. A receiver reading it must use the matching type.
                    intent.putExtra("Storytype","3");
                    startActivity(intent);
                }else if(code == 401){
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    if(loginActivity.mActivity==null){
                        Intent intent=new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Album menu with two items: index 0 shares through CloudShareActivity with type "1", and
     * index 1 asks for confirmation and then calls deleteMyMessage with the album id.
     */
    public void showImagePickDialog(Activity activity,String storyId,int position) {
        String title = "选择操作";
        String[] items = {"分享", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        //对话框的标题
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        final Intent intent = new Intent(CloudActivity.this,CloudShareActivity.class);
                        // position is read when the item is tapped, so the title and cover come
                        // from whatever entry is at that position then.
                        idS= mLists.get(position).id;
                        intent.putExtra("id",storyId);
                        intent.putExtra("title",mLists.get(position).title);
                        intent.putExtra("cover",mLists.get(position).getCover());
                        intent.putExtra("type", "1");
                        intent.putExtra("fromType", "0");
                        startActivity(intent);
                        break;
                    case 1:
                        // Deletion needs a second confirmation. Only the positive button sends the
                        // request, and cancelling just closes the dialog.
                        new AlertDialog.Builder(CloudActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("删除操作")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage("确定要将此专辑删除？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        deleteMyMessage(storyId);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        break;
                }
            }
        }).show();
    }


    /**
     * Story menu with four items, matched by index: 0 share with type "0", 1 delete after
     * confirmation, 2 move to a collection, 3 push to a bound device.
     */
    public void showImagePickDialog2(Activity activity,String storyId,int position) {
        String title = "选择操作";
        String[] items = {"分享", "删除", "移动", "下载"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        //对话框的标题
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        final Intent intent = new Intent(CloudActivity.this,CloudShareActivity.class);
                        intent.putExtra("id",storyId);
                        intent.putExtra("fromType","0");
                        intent.putExtra("title",mLists.get(position).name);
                        intent.putExtra("cover",mLists.get(position).getCover());
                        intent.putExtra("type", "0");
                        startActivity(intent);
                        break;
                    case 1:
                        new AlertDialog.Builder(CloudActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("删除操作")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage("确定要将此故事删除？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Story deletion goes through deleteMyMessage2, a POST to
                                        // DELETE_SAVE_STROY, not the album path in
                                        // deleteMyMessage.
                                        deleteMyMessage2(storyId);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        break;
                    case 2:
                        //跳转故事移动
                        final Intent intents = new Intent(CloudActivity.this, SearchStroyCollectionActivity.class);
                        intents.putExtra("id", storyId);
                        startActivity(intents);
                        break;
                    case 3:
                        final List<DeviceBean> mList = new ArrayList<>();
                        final List<String> mList1 = new ArrayList<>();
                        final List<String> mList2 = new ArrayList<>();
                        try {
                            // The device list comes from the user JSON cached under MY_JSON, not
                            // from a request. A missing or unparsable stored value throws, and the
                            // catch only prints.
                            String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                            JSONObject jsonObject = new JSONObject(userinfo);
                            JSONObject datas = jsonObject.getJSONObject("datas");
                            JSONArray deviceList = datas.getJSONArray("deviceList");
                            // Only devices with buildDevice equal to 1 are kept. mList1 (ids) and
                            // mList2 (nicknames) are filled in step, so index k in one matches
                            // index k in the other.
                            for (int i = 0; i < deviceList.length(); i++) {
                                JSONObject jsonObject1 = deviceList.getJSONObject(i);
                                int device = jsonObject1.getInt("buildDevice");
                                if (device == 1) {
                                    String deviceId = jsonObject1.getString("deviceId");
                                    String nickName = jsonObject1.getString("nickName");
                                    CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
                                    bean.setId(deviceId);
                                    bean.setType(device);
                                    mList1.add(deviceId);
                                    mList2.add(nickName);
                                    mList.add(bean);
                                }
                            }
                            // The branches count every device in deviceList, bound or not. For
                            // example, 3 devices with 2 bound gives a chooser of 2 nicknames, and
                            // 3 with none bound gives the not-bound message.
                            if (deviceList.length() == 0) {
                                ToastUtil.showToast(PushApplication.context, "您当前没有绑定咪豆设备");
                            } else if (deviceList.length() == 1) {
                                // With one device in deviceList, the first bound entry is used. If
                                // that device is not bound, mList is empty and the not-bound
                                // message is shown.
                                CloudActivity.DeviceBean deviceBean = mList.isEmpty() ? null : mList.get(0);
                                int type = deviceBean == null ? 0 : deviceBean.getType();
                                if (type == 1) {
                                    String midouid = deviceBean.getId();
                                    MakeLoadingDialog.ShowDialog(CloudActivity.this, "正在下载故事...");
                                    DownMidou(storyId, midouid);
                                } else {
                                    MakeLoadingDialogFail dialog1 = new MakeLoadingDialogFail(CloudActivity.this);
                                    dialog1.show("您当前没有绑定咪豆设备！");
                                    dialog1.dismiss(2000);
                                }
                            } else if (deviceList.length() > 1) {
                                if (mList2.size() > 0) {
                                    final Object[] objects1 = mList2.toArray();
                                    // setItems needs a String array, so the nickname list is
                                    // copied into one.
                                    String[] array = Arrays.asList(objects1).toArray(new String[0]);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CloudActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setTitle("选择一个频道");//设置标题
                                    builder.setItems(array, new DialogInterface.OnClickListener() {//点击事件
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MakeLoadingDialog.ShowDialog(CloudActivity.this, "正在下载故事...");
                                            // which indexes the nickname array, and therefore
                                            // mList1, since the two lists line up. The loading
                                            // dialog shown here is dismissed by DownStory.
                                            DownMidou(storyId, "" + mList1.get(which));
                                        }
                                    });
                                    builder.show();
                                } else {
                                    MakeLoadingDialogFail dialog1 = new MakeLoadingDialogFail(CloudActivity.this);
                                    dialog1.show("您当前没有绑定咪豆设备！");
                                    dialog1.dismiss(2000);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }).show();
    }


    /**
     * Holds one bound device from the cached user JSON: its deviceId and its buildDevice value,
     * which is 1 for every bean created here.
     */
    public static class DeviceBean{
        String id;
        int type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    //删除单个故事的请求
    class DeleSaveStory extends HttpManager2 {
        /**
         * Set by deleteMyMessage2 and used to find the one entry to remove from mLists after code
         * 0.
         */
        String storyId;
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "云收藏故事删除的返回：" + jsonObject);
            try {
                // Writes the outer class's code field. A non-numeric value makes Integer.valueOf
                // throw, and the catch only prints.
                code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog dialogS = new MyDialog(mActivity);
                    dialogS.show("删除成功！");
                    dialogS.dismiss(2000);
                    //更新本地数据
                    Iterator<CloudData> iterator = mLists.iterator();
                    while(iterator.hasNext()) {
                        CloudData data = iterator.next();
                        String id = data.id;
                        if(id.equals(storyId)){
                            iterator.remove();
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
                    dialog.show(jsonObject.getString("msg"));
                    dialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Network failure on a story delete shows the network message; the story stays listed.
         */
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
            dialog.show("网络故障，请检查下网络");
            dialog.dismiss(2000);
        }

    }

    /**
     * Sends a POST whose "ids" value is a map from the story id to itself. For id "42", map is
     * {"ids": {"42": "42"}}. No loading dialog is shown for this request.
     */
    private void deleteMyMessage2(String storyId) {
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put(storyId, storyId);
        map.put("ids", map1);
        DeleSaveStory request = new CloudActivity.DeleSaveStory();
        request.storyId = storyId;
        request.sendHttpUtilsPost(PushApplication.context, URLData.DELETE_SAVE_STROY, map);
    }
    /******下载故事到咪豆端******/
    class DownStory extends HttpManager2 {
        /**
         * Reports the result of pushing a story to a device. Code "0" shows success, and other
         * codes show the server's msg.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog dialogS = new MyDialog(CloudActivity.this);
                    dialogS.show("推送至咪豆成功！");
                    dialogS.dismiss(2000);
                } else {
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(CloudActivity.this);
                    dialog.show(jsonObject.getString("msg"));
                    dialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // A network failure only dismisses the loading dialog and shows no message.
            MakeLoadingDialog.dismisDialog(context);
        }
    }
    /**请求接口，给Midou发送下载请求*/
    public void DownMidou(String storyIds, String deviceId){
        // The body is {"storyIds": {id: id}, "deviceId": trimmed id, "type": 3}. Callers show a
        // loading dialog before calling, and DownStory dismisses it.
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put(storyIds,storyIds);
        map.put("storyIds",map1);
        map.put("deviceId",deviceId.trim());
        map.put("type",3);
        new DownStory().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU,map);
    }

    /**
     * Counts down the first CLOUDFIRST request. When it finishes, the loading dialog is replaced
     * by a poor-network message.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // timeout is set before the dialogs change, so a CloudInterface reply that comes after
            // this point skips parsing. Only the reload in onResume sets it back to 0.
            timeout=1;//超时了
            MakeLoadingDialog.dismisDialog(CloudActivity.this);
            MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(CloudActivity.this);
            dialog.show("当前网络状况不佳，请切换网络！");
            dialog.dismiss(2000);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
