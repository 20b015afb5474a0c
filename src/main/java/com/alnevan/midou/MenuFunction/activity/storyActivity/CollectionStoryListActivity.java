/*
 * Shows the stories saved in one collection, fetched again from the server each time the screen
 * resumes, and offers an edit mode in which stories are selected and then deleted, moved to
 * another collection or pushed to a bound device. The selection lives in mapHash and is filled by
 * the header select-all checkbox and by item taps; the delete, move and download requests all read
 * it from there. Each request is an inner HttpManager2 subclass whose success handler updates the
 * list or opens the next screen. Edit mode is tracked twice, by isOpen and by the adapter's show
 * flag; isShow flips the adapter flag and SecondShow flips isOpen and the bars, so the two are
 * always called together. A successful move, delete or download calls both to return to normal
 * mode.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.storyAdapter.CollStoryListAdapter;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.AnimTools;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionStoryListActivity extends Activity implements View.OnClickListener
{

    private ListView mlistview;
    /**
     * Stories in the order the server returned them. Row positions in the ListView are one higher
     * than indexes here because of the empty header view.
     */
    private List<StoryTitleData> mLists;
    private RelativeLayout back;
    private Button mArrangement;
    private TextView mSelectNum;
    private LinearLayout mTou_relative;
    private CheckBox mOval_iconfont_title;
    private LinearLayout mBottom_relative;
    /**
     * True while the top and bottom edit bars are expanded. Only the arrangement-button branch of
     * onClick and SecondShow change it.
     */
    boolean isOpen = false;
    private RelativeLayout dele_relative;
    private RelativeLayout move_relative;
    private RelativeLayout download_relative;
    /**
     * Created when the list response arrives or lazily in isShow. It must exist before isSelect
     * runs.
     */
    private CollStoryListAdapter adapter;
    /**
     * Current selection, keyed by story id plus the suffix "id" and holding the plain id; id "42"
     * is stored as "42id" -> "42". It is cleared whenever edit mode is entered or left.
     */
    private Map<String, Object> mapHash;

    /**
     * Kept in a field so the dialog's own button listeners can cancel it.
     */
    private AlertDialog mDlg;

    private String[] storyIds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_story_list);
        // Registering here lets ActivityUtils.finishAllActivity in the 401 handlers close this
        // screen as well.
        ActivityUtils.addActivity(this);
        mLists = new ArrayList<StoryTitleData>();
        mapHash = new HashMap<String, Object>();
        TextView title = (TextView) this.findViewById(R.id.story_title_txt);
        String name = getIntent().getStringExtra("titleName");
        // Without a "titleName" extra the title keeps the text from the layout.
        if (name != null)
        {
            title.setText(name);
        }
        // initView must run first because initData attaches listeners to the views initView looks
        // up. The list itself is loaded in onResume, not here.
        initView();
        initData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list response appends to mLists, so old rows are dropped first to avoid duplicates
        // when returning to this screen. The adapter is non-null whenever mLists has rows, because
        // the response handler creates it after filling the list.
        if (mLists.size() > 0)
        {
            mLists.clear();
            adapter.notifyDataSetChanged();
        }
        MakeLoadingDialog.ShowDialog(CollectionStoryListActivity.this, "正在加载，请稍等...");
        // The collection to load comes from the "collectionID" extra appended to the list URL;
        // CollectionStoryListInterface handles the reply.
        new CollectionStoryListInterface().sendHttpUtilsGet(PushApplication.context,
                URLData.COLLECTION_STROY_LIST + getIntent().getStringExtra("collectionID"),
                new HashMap<String, Object>());
    }

    private void initData()
    {
        back.setOnClickListener(this);
        mArrangement.setOnClickListener(this);
        dele_relative.setOnClickListener(this);
        move_relative.setOnClickListener(this);
        download_relative.setOnClickListener(this);

    }

    private void initView()
    {

        mlistview = (ListView) this.findViewById(R.id.listview);
        // The empty header shifts every story one position down, so the item click handler uses
        // position - 1; tapping the first story gives position 1 and mLists index 0.
        mlistview.addHeaderView(new View(this));
        mlistview.addFooterView(new View(this));
        back = (RelativeLayout) this.findViewById(R.id.title_back_relativelayout);
        mArrangement = (Button) this.findViewById(R.id.story_title_btn);
        mSelectNum = (TextView) this.findViewById(R.id.num_txt);
        mTou_relative = (LinearLayout) this.findViewById(R.id.tou_relative);
        mOval_iconfont_title = (CheckBox) this.findViewById(R.id.oval_iconfont_title);
        mBottom_relative = (LinearLayout) this.findViewById(R.id.bottom_relative);
        // Both edit bars start at zero height, so the screen opens in normal mode.
        ViewGroup.LayoutParams params = mTou_relative.getLayoutParams();
        params.height = 0;
        mTou_relative.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = mBottom_relative.getLayoutParams();
        params1.height = 0;
        mBottom_relative.setLayoutParams(params1);
        dele_relative = (RelativeLayout) this.findViewById(R.id.dele_relative);
        move_relative = (RelativeLayout) this.findViewById(R.id.move);
        download_relative = (RelativeLayout) this.findViewById(R.id.download_relative);
        // A click listener is used here rather than the checked-change listener. Calls to
        // setChecked elsewhere therefore do not rebuild the selection.
        mOval_iconfont_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // By the time onClick runs, the click has already toggled the box, so this is the
                // new state.
                boolean checked = mOval_iconfont_title.isChecked();
                isSelect(checked);
                if (checked)
                {
                    // Select-all rebuilds the selection from scratch. With three stories the count
                    // shows "3" and mapHash holds three keys, one per story id.
                    mSelectNum.setText(mLists.size() + "");
                    if (mapHash.size() > 0)
                    {
                        mapHash.clear();
                    }
                    
                    mlistview.setClickable(false);
                    for (int i = 0; i < mLists.size(); i++)
                    {
                        StoryTitleData storyTitleData = mLists.get(i);
                        storyTitleData.setIschange(true);
                        mapHash.put(storyTitleData.getId() + "id", storyTitleData.getId());
                    }
                }
                else
                {
                    // Clearing select-all unmarks every row, empties the selection and resets the
                    // count to "0".
                    for (int i = 0; i < mLists.size(); i++)
                    {
                        StoryTitleData storyTitleData = mLists.get(i);
                        storyTitleData.setIschange(false);
                    }
                    if (mapHash.size() > 0)
                    {
                        mapHash.clear();
                    }
                  
                    mlistview.setClickable(true);
                    mSelectNum.setText("0");
                }

            }
        });
        mOval_iconfont_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mOval_iconfont_title.setChecked(isChecked);
            }
        });

    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {

            case R.id.title_back_relativelayout:
                finish();
                break;
            case R.id.story_title_btn://整理按钮
                // With an empty list only a short failure message is shown and the mode does not
                // change.
                if (mLists.size() == 0)
                {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
                    dialogFail.show("该专辑没有收藏故事!");
                    dialogFail.dismiss(1500);
                }
                else
                {
                    // The adapter flag is flipped before the bars move, so the row checkboxes
                    // appear or disappear together with the bars.
                    isShow();
                    if (isOpen)
                    {
                        // Closing edit mode collapses both bars from 160 to 0, sets their heights
                        // to zero, removes the list's top margin and clears every trace of the
                        // selection.
                        AnimTools.anim(mTou_relative, 160, 0, 250);
                        AnimTools.anim(mBottom_relative, 160, 0, 250);
                        ViewGroup.LayoutParams params1 = mTou_relative.getLayoutParams();
                        params1.height = 0;
                        mTou_relative.setLayoutParams(params1);
                        ViewGroup.LayoutParams params2 = mBottom_relative.getLayoutParams();
                        params2.height = 0;
                        mBottom_relative.setLayoutParams(params2);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlistview.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        mlistview.setLayoutParams(params);
                        mArrangement.setText("整理");
                        isOpen = false;
                        isSelect(false);
                        mOval_iconfont_title.setChecked(false);
                        mSelectNum.setText("0");
                        for (int i = 0; i < mLists.size(); i++)
                        {
                            StoryTitleData storyTitleData = mLists.get(i);
                            storyTitleData.setIschange(false);
                        }
                        if (mapHash.size() > 0)
                        {
                            mapHash.clear();
                        }
                        
                        LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
                        
                    }
                    else
                    {
                        // Opening edit mode expands both bars from 0 to 160. It gives the list a
                        // top margin of 100 to clear the top bar and starts with an empty
                        // selection.
                        AnimTools.anim(mTou_relative, 0, 160, 250);
                        AnimTools.anim(mBottom_relative, 0, 160, 250);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlistview.getLayoutParams();
                        params.setMargins(0, 100, 0, 0);
                        mlistview.setLayoutParams(params);
                        mArrangement.setText("完成");
                        isOpen = true;
                        if (mapHash.size() > 0)
                        {
                            mapHash.clear();
                        }
                    }
                   
                }
                break;

            case R.id.dele_relative://底部删除
                // Only opens the confirmation dialog; the delete request is sent from inside that
                // dialog.
                showExitGameAlert();
                
                break;
            case R.id.move://底部移动
                // The selection is passed on as a SerializableMap under the "map" extra. After the
                // next screen is started, isShow and SecondShow leave edit mode, which also clears
                // mapHash.
                Intent intent1 = new Intent(this, SearchStroyCollectionActivity.class);
                Bundle bundle = new Bundle();
                SerializableMap tmpmap = new SerializableMap();
                if (mapHash.size() > 0)
                {
                    tmpmap.setMap(mapHash);
                    bundle.putSerializable("map", tmpmap);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                    isShow();
                    SecondShow();
                }
                else
                {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
                    dialogFail.show("您还没有选择要移动的故事！");
                    dialogFail.dismiss(2000);
                }
                
                break;
            case R.id.download_relative://底部下载
                if (mapHash.size() > 0)
                {
                    // mList1 and mList2 are filled in step with kept device ids and nicknames, so
                    // an index chosen in the dialog picks the matching id.
                    List<DeviceBean> mList = new ArrayList<DeviceBean>();
                    List<String> mList1 = new ArrayList<String>();
                    List<String> mList2 = new ArrayList<String>();
                    try
                    {
                        // Devices come from the user JSON stored in preferences under
                        // datas.deviceList. Only entries whose buildDevice is 1 are kept.
                        String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                        JSONObject jsonObject = new JSONObject(userinfo);
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        JSONArray deviceList = datas.getJSONArray("deviceList");
                        for (int i = 0; i < deviceList.length(); i++)
                        {
                            JSONObject jsonObject1 = deviceList.getJSONObject(i);
                            int device = jsonObject1.getInt("buildDevice");
                            if (device == 1)
                            {
                                String deviceId = jsonObject1.getString("deviceId");
                                String nickName = jsonObject1.getString("nickName");
                                
                                DeviceBean bean = new DeviceBean();
                                
                                bean.setId(deviceId);
                                bean.setType(device);
                                mList1.add(deviceId);
                                mList2.add(nickName);
                                
                                mList.add(bean);
                            }
                        }
                        // The branch is chosen by the total number of devices, not by the number
                        // kept. One device with buildDevice 0 leaves mList empty, so a placeholder
                        // DeviceBean with type 0 leads to the no-device message. Two devices with
                        // one kept show the chooser with a single name.
                        if (deviceList.length() == 0)
                        {
                            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
                            dialogFail.show("您当前没有绑定咪豆设备!");
                            dialogFail.dismiss(2000);
                        }
                        else if (deviceList.length() == 1)
                        {
                            DeviceBean deviceBean = mList.isEmpty() ? new DeviceBean() : mList.get(0);
                            String id = deviceBean.getId();
                            int type = deviceBean.getType();
                            if (type == 1)
                            {
                                DownMidou(mapHash, id);
                            }
                            else
                            {
                                MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(
                                        CollectionStoryListActivity.this);
                                dialogFail.show("您当前没有绑定咪豆设备！");
                                dialogFail.dismiss(2000);
                            }
                            
                        }
                        else if (deviceList.length() > 1)
                        {
                            if (mList2.size() > 0)
                            {
                                // setItems needs a String array of names; objects holds the ids in
                                // the same order, so which indexes both.
                                String[] strs2 = Arrays.asList(mList2.toArray()).toArray(new String[] {});
                                final Object[] objects = mList1.toArray();
                                AlertDialog.Builder b = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                                b.setTitle("选择一个频道");
                                b.setItems(strs2, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        String deviceId;
                                        // The loading dialog appears only on this chooser path,
                                        // and DownStory's handlers dismiss it.
                                        MakeLoadingDialog.ShowDialog(CollectionStoryListActivity.this, "正在下载，请稍等...");
                                        deviceId = (String) objects[which];
                                        DownMidou(mapHash, deviceId);
                                    }
                                });
                                b.show();
                                
                            }
                            else
                            {
                                MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(
                                        CollectionStoryListActivity.this);
                                dialogFail.show("您当前没有绑定咪豆设备！");
                                dialogFail.dismiss(2000);
                            }
                            
                        }
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
                    dialogFail.show("您还没有选择要下载的故事！");
                    dialogFail.dismiss(1500);
                }
                break;
        }
        
    }

    /**
     * The request body carries the selection map under "storyIds", the trimmed device id and type
     * 3. The reply goes to DownStory, which leaves edit mode on success.
     */
    public void DownMidou(Map<String, Object> map, String deviceId)
    {
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("storyIds", map);
        map2.put("deviceId", deviceId.trim());
        map2.put("type", 3);
        new DownStory().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, map2);
    }

    /**
     * Flips the adapter's show flag and redraws. If no adapter exists yet, it creates one with the
     * same arguments the list handler uses.
     */
    private void isShow()
    {

        if (adapter == null)
        {
            adapter = new CollStoryListAdapter(CollectionStoryListActivity.this, CollectionStoryListActivity.this,
                    mLists, mlistview);
        }
        if (adapter.isShow())
        {
            adapter.setShow(false);
        }
        else
        {
            adapter.setShow(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the select-all state to the adapter and redraws. The adapter is non-null here because
     * the header checkbox sits in a bar that only opens in edit mode, and edit mode needs a
     * non-empty list.
     */
    private void isSelect(boolean isSelect)
    {
        adapter.setSelect(isSelect);
        adapter.notifyDataSetChanged();

    }

    /**
     * Repeats the arrangement-button toggle for use after move, delete and download. It flips
     * isOpen and the bars but not the adapter flag, so callers pair it with isShow.
     */
    public void SecondShow()
    {
        if (isOpen)
        {
            AnimTools.anim(mTou_relative, 160, 0, 250);
            AnimTools.anim(mBottom_relative, 160, 0, 250);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlistview.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mlistview.setLayoutParams(params);
            mArrangement.setText("整理");
            isOpen = false;
            isSelect(false);
            mOval_iconfont_title.setChecked(false);
            mSelectNum.setText("0");
            for (int i = 0; i < mLists.size(); i++)
            {
                StoryTitleData storyTitleData = mLists.get(i);
                storyTitleData.setIschange(false);
            }
            if (mapHash.size() > 0)
            {
                mapHash.clear();
            }
            
            LogUtil.d(PushApplication.context, "map集合的长度------：" + mapHash.size());
        }
        else
        {
            AnimTools.anim(mTou_relative, 0, 160, 250);
            AnimTools.anim(mBottom_relative, 0, 160, 250);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlistview.getLayoutParams();
            params.setMargins(0, 100, 0, 0);
            mlistview.setLayoutParams(params);
            mArrangement.setText("完成");
            isOpen = true;
            if (mapHash.size() > 0)
            {
                mapHash.clear();
            }
        }
        
    }

    private void showExitGameAlert()
    {
        // setContentView is called on the window after show() so that the custom layout replaces
        // the content the dialog installs when it is shown.
        mDlg = new AlertDialog.Builder(CollectionStoryListActivity.this).create();
        mDlg.show();
        Window window = mDlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.content);
        title.setText("删除");
        content.setText("您确定要删除故事吗？");
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The btn_ok listener only closes the dialog.
                mDlg.cancel();
                
                
            }
        });
        final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The btn_cancel listener sends the selection under "ids" to the delete endpoint,
                // or warns when nothing is selected. The dialog closes in both cases.
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (mapHash.size() > 0)
                {
                    map.put("ids", mapHash);
                    new DeleSaveStory().sendHttpUtilsPost(PushApplication.context, URLData.DELETE_SAVE_STROY, map);
                }
                else
                {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
                    dialogFail.show("您还没有选择要删除的故事！");
                    dialogFail.dismiss(2000);
                }
                
                mDlg.cancel();
                
            }
        });
    }

    /**
     * Handles the list reply: code 0 fills the list and wires item clicks, and 401 logs the user
     * out.
     */
    class CollectionStoryListInterface extends HttpManager2
    {
        @Override
        public void handlerUrlSuccess(final Context context, JSONObject jsonObject)
        {
            LogUtil.d(PushApplication.context, "收藏故事列表接口的返回：" + jsonObject);
            try
            {
                int code = jsonObject.getInt("code");
                if (code == 0)
                {
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    // An empty collection only shows the noCloudStoryList message. mLists stays
                    // empty, so the arrangement button later reports that there are no stories.
                    if (datas.length() == 0)
                    {//当前没有收藏故事
                        MakeLoadingDialog.dismisDialog(context);
                        MyDialog dialog = new MyDialog(CollectionStoryListActivity.this);
                        dialog.show(CommonUtil.noCloudStoryList);
                        dialog.dismiss(2000);
                    }
                    else
                    {
                        if (datas.length() > 0)
                        {
                            // Each entry supplies id, cover and name. A missing key throws into
                            // the catch below: rows parsed so far stay in mLists, but no adapter
                            // is set.
                            for (int i = 0; i < datas.length(); i++)
                            {
                                JSONObject jsonObject1 = datas.getJSONObject(i);
                                StoryTitleData bean = new StoryTitleData();
                                bean.setId(jsonObject1.getString("id"));
                                bean.setCover(jsonObject1.getString("cover"));
                                bean.setName(jsonObject1.getString("name"));
                                mLists.add(bean);
                            }
                            // A new adapter is built for every reply, replacing any one that
                            // isShow created earlier.
                            adapter = new CollStoryListAdapter(CollectionStoryListActivity.this,
                                    CollectionStoryListActivity.this, mLists, mlistview);
                            mlistview.setAdapter(adapter);
                            MakeLoadingDialog.dismisDialog(context);
                            mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // The mode is read from the button label. While the label is
                                    // the one set when edit mode closes, a tap opens the story
                                    // details; otherwise the tap toggles the row's checkbox.
                                    if (mArrangement.getText().toString().trim().equals("整理"))
                                    {
                                        // The details reply goes to StroyInfoInterface, which
                                        // opens the player screen.
                                        new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context,
                                                URLData.STORY_INFO + mLists.get(position - 1).getId(),
                                                new HashMap<String, Object>());
                                    }
                                    else
                                    {
                                        CheckBox oval_iconfont = (CheckBox) view.findViewById(R.id.oval_iconfont);
                                        oval_iconfont.setChecked(!oval_iconfont.isChecked());
                                        if (oval_iconfont.isChecked())
                                        {
                                            // The count is parsed back from the TextView, which
                                            // always holds an integer set here, by select-all or
                                            // as "0". With the count at "2", ticking the third of
                                            // three stories shows "3"; mapHash then has 3 entries,
                                            // equal to the list size, so the header box is
                                            // checked.
                                            String s = mSelectNum.getText().toString();
                                            int i = Integer.valueOf(s) + 1;
                                            mSelectNum.setText(i + "");
                                            mapHash.put(mLists.get(position - 1).id + "id", mLists.get(position - 1).id);
                                            mLists.get(position - 1).setIschange(true);
                                            if (mapHash.size() == mLists.size())
                                            {
                                                mOval_iconfont_title.setChecked(true);
                                            }

                                        }
                                        else
                                        {
                                            String s = mSelectNum.getText().toString();
                                            StoryTitleData data = mLists.get(position - 1);
                                            data.setIschange(false);
                                            int i = Integer.valueOf(s) - 1;
                                            mSelectNum.setText(i + "");
                                            // The matching key is removed through the iterator.
                                            // Any untick also unchecks the header box, because the
                                            // selection is no longer complete.
                                            Iterator<String> iterator = mapHash.keySet().iterator();
                                            while (iterator.hasNext())
                                            {
                                                String next = iterator.next();
                                                if (next.equals(data.getId() + "id"))
                                                {
                                                    iterator.remove();
                                                }
                                                
                                            }
                                            mOval_iconfont_title.setChecked(false);
                                        }
                                    }
                                }
                                
                            });
                        }
                    }
                }
                else if (code == 401)
                {
                    // On 401 the code marks the "nologin" flag and removes the stored user id and
                    // token. It opens login by action string only when no login instance is
                    // recorded, then finishes every activity registered with ActivityUtils.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity == null)
                    {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        @Override
        public void handlerUrlFailse(Context context)
        {
            // On network failure the loading dialog is dismissed and a network error message is
            // shown.
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
            dialogFail.show("网络故障，请检查下网络");
            dialogFail.dismiss(2000);
            
        }
    }

    class StroyInfoInterface extends HttpManager2
    {
        @Override
        public void handlerUrlFailse(Context context)
        {
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
            dialogFail.show("网络故障，请检查下网络");
            dialogFail.dismiss(2000);
            
        }
        
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject)
        {
            LogUtil.d(PushApplication.context, "收藏故事详情的返回：" + jsonObject);
            // The loading dialog is dismissed before the code is checked, so it closes for every
            // reply.
            MakeLoadingDialog.dismisDialog(context);
            try
            {
                int code = jsonObject.getInt("code");
                if (code == 0)
                {
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    String id = datas.getString("id");
                    String cover = datas.getString("cover");
                    String address = datas.getString("address");
                    String description = datas.getString("description");
                    String name = datas.getString("name");
                    // Story fields are passed as extras to VoiceBroadCastActivity, with the story
                    // id as "num" and Storytype fixed to "3" whatever this screen received.
                    Intent intent = new Intent(CollectionStoryListActivity.this, VoiceBroadCastActivity.class);
                    intent.putExtra("cover", cover);
                    intent.putExtra("address", address);
                    intent.putExtra("description", description);
                    intent.putExtra("name", name);
                    intent.putExtra("num", id);
                    String storytype = getIntent().getStringExtra("Storytype");
                    intent.putExtra("Storytype", "3");
                    startActivity(intent);
                    
                }
                else if (code == 401)
                {
                    // Same logout sequence as the list handler.
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity == null)
                    {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
    }

    class DeleSaveStory extends HttpManager2
    {
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject)
        {
            LogUtil.d(PushApplication.context, "云收藏故事删除的返回：" + jsonObject);
            try
            {
                int code = jsonObject.getInt("code");
                if (code == 0)
                {
                    // Delete success shows a confirmation message, then removes the deleted rows
                    // locally instead of reloading the list.
                    MyDialog dialog = new MyDialog(CollectionStoryListActivity.this);
                    dialog.show("删除成功!");
                    dialog.dismiss(1500);
                    // Matching rows are collected first and removed afterwards, because removing
                    // by index during the loop would skip the next row. This must finish before
                    // SecondShow clears mapHash. With [a, b, c] and keys "aid" and "cid", moveLsit
                    // becomes [a, c] and the list becomes [b].
                    List<StoryTitleData> moveLsit = new ArrayList<StoryTitleData>();
                    for (int i = 0; i < mLists.size(); i++)
                    {
                        StoryTitleData storyTitleData = mLists.get(i);
                        String id = storyTitleData.getId();
                        Iterator<String> iterator = mapHash.keySet().iterator();
                        String move = id + "id";
                        while (iterator.hasNext())
                        {
                            String next = iterator.next();
                            if (move.equals(next))
                            {
                                moveLsit.add(storyTitleData);
                            }
                            
                        }
                        
                    }
                    for (int y = 0; y < moveLsit.size(); y++)
                    {
                        StoryTitleData data = moveLsit.get(y);
                        mLists.remove(data);
                    }
                    adapter.notifyDataSetChanged();
                    // After removal, isShow and SecondShow leave edit mode and reset the
                    // selection.
                    isShow();
                    SecondShow();
                    adapter.notifyDataSetChanged();
                }
                else if (code == 400)
                {
                    // For code 400 the server's "msg" text is shown as is.
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
                    dialogFail.show(jsonObject.getString("msg"));
                    dialogFail.dismiss(1500);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
        
        @Override
        public void handlerUrlFailse(Context context)
        {
        
        }
    }

    class DownStory extends HttpManager2
    {
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject)
        {
            // The loading dialog from the chooser path closes for every reply.
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
            try
            {
                // The code arrives as a string and is parsed; a non-numeric value throws
                // NumberFormatException, which the catch below swallows.
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0)
                {
                    MyDialog dialog = new MyDialog(CollectionStoryListActivity.this);
                    dialog.show("推送至咪豆成功!");
                    dialog.dismiss(1500);
                    // A successful push leaves edit mode in the same way as a move.
                    isShow();
                    SecondShow();
                }
                else if (Integer.valueOf(code) == 400)
                {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(CollectionStoryListActivity.this);
                    dialogFail.show(jsonObject.getString("msg"));
                    dialogFail.dismiss(1500);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        @Override
        public void handlerUrlFailse(Context context)
        {
            // A network failure only closes the loading dialog and shows no message.
            MakeLoadingDialog.dismisDialog(context);
        }
        
    }

    /**
     * Holds one device's id and its buildDevice value. The default type 0 marks the placeholder
     * created when no device was kept.
     */
    class DeviceBean
    {
        String id;
        int type;
        
        public String getId()
        {
            return id;
        }
        
        public void setId(String id)
        {
            this.id = id;
        }
        
        public int getType()
        {
            return type;
        }
        
        public void setType(int type)
        {
            this.type = type;
        }
    }
}
