/*
 * Binds a list of WeakBean items to list rows and groups neighbouring items that share the same
 * first value under one number header. getView reuses rows through a ViewHolder kept as the row
 * tag and loads the cover through the shared ImageLoader. It decides header visibility from the
 * previous item and divider margins from the next item, so equal first values must sit next to
 * each other to form one group. Each row gets three click handlers: open the detail screen, open
 * sharing, and post a collect request whose JSON reply is shown as a dialog on mActivity.
 */
package com.alnevan.midou.MenuFunction.adapter.storyAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.ShareActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryTitleActivity2;
import com.alnevan.midou.MenuFunction.activity.storyActivity.WeakBean;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 戏曲大厅"更多" 适配器
 */
public class XiquMoreAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list, which is stored without copying, so caller edits appear
     * after notifyDataSetChanged. When there is more than one item, every item's first must be
     * non-null, because getView calls equals on it.
     */
    List<WeakBean> mLists = new ArrayList<WeakBean>();
    Context context;
    /**
     * Group key of the row bound just before. Each row compares its key with the previous item in
     * the list, so number headers do not depend on the order rows are bound in.
     */
    public String num;
    /**
     * One options object shared by every row; RGB_565 uses two bytes per pixel instead of four and
     * drops transparency.
     */
    DisplayImageOptions round_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.play)//设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.no_bg)//设置图片Uri为空或是错误的时候显示的图片
            .cacheInMemory(true)//内存缓存打开
            .cacheOnDisk(true)//磁盘缓存打开
            .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
            .considerExifParams(true)
            .build();

    /**
     * Host for the collect-result dialogs; context handles inflation, preferences and starting
     * activities.
     */
    private Activity mActivity;

    public XiquMoreAdapter(Context context, Activity activity, List<WeakBean> mLists) {
        this.context = context;
        this.mLists = mLists;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none can be recycled; otherwise the saved holder is reused,
        // so every property set below must be set again on each bind.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 加载页面适配器  关联item布局
            convertView = LayoutInflater.from(context).inflate(R.layout.story_fragment_item, null);
            //图片
            viewHolder.avatar_image = convertView.findViewById(R.id.avatar_image);
            //序号
            viewHolder.num_txt = convertView.findViewById(R.id.num_txt);
            //标题
            viewHolder.title_txt = convertView.findViewById(R.id.title_txt);
            //描述
            viewHolder.content_txt = convertView.findViewById(R.id.content_txt);
            //分享图标
            viewHolder.share_image = convertView.findViewById(R.id.share_image);
            //分享
            viewHolder.share_relative = convertView.findViewById(R.id.share_relative);
            //横线
            viewHolder.line_image = convertView.findViewById(R.id.line_image);
            //收藏
            viewHolder.collection_relative = convertView.findViewById(R.id.collection_relative);
            //影藏的布局的线
            viewHolder.view2 = convertView.findViewById(R.id.view2);
            // Copies view2's margins from the freshly inflated layout before any bind changes
            // them; this copy is the baseline restored on each bind. The cast requires view2's
            // parent to give it MarginLayoutParams.
            viewHolder.view2Margins = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) viewHolder.view2.getLayoutParams());
            //跳转播放页面的点击滑动
            viewHolder.story_fragment_relative = convertView.findViewById(R.id.story_fragment_relative);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 封面
        String cover = mLists.get(position).cover;
        LogUtil.d(PushApplication.context, "cover--------" + cover);
        ImageLoader.getInstance().displayImage(mLists.get(position).cover, viewHolder.avatar_image, round_options);
        ViewGroup.MarginLayoutParams view2Param = (ViewGroup.MarginLayoutParams) viewHolder.view2.getLayoutParams();
        // Restoring the baseline first matters because a recycled row may still carry the zero
        // margins of a group end it showed earlier.
        view2Param.setMargins(viewHolder.view2Margins.leftMargin, viewHolder.view2Margins.topMargin, viewHolder.view2Margins.rightMargin, viewHolder.view2Margins.bottomMargin);
        //循环比较前后两个数字是否相等
        if (position < mLists.size() - 1) {
            // Zeroes the divider margins on the last row of a group, judged by the next item. With
            // firsts 1,1,2: row 0 keeps its margins, row 1 is zeroed because the next value is 2,
            // and row 2 is zeroed by the last-row check below.
            String first = mLists.get(position).first;
            String first2 = mLists.get(position + 1).first;
            //比较两个数字是否相等 ，如果相等就显示同个数字显示不同的标题
            if (!first2.equals(first)) {
                ViewGroup.MarginLayoutParams viewParam = (ViewGroup.MarginLayoutParams) viewHolder.view2.getLayoutParams();
                viewParam.setMargins(0, 0, 0, 0);
            }
        }
        //给最后一个和 横线设置边距为0“
        if (position == mLists.size() - 1) {
            // The final row has no next item, so it always ends a group.
            ViewGroup.MarginLayoutParams viewParam = (ViewGroup.MarginLayoutParams) viewHolder.view2.getLayoutParams();
            viewParam.setMargins(0, 0, 0, 0);
        }
        // A header shows only where a group starts: on row 0, or on a row whose first differs from
        // the previous one. With firsts 1,1,2, rows 0 and 2 show "1" and "2", and row 1 hides both
        // num_txt and line_image. Both branches set visibility because the row may be recycled.
        if (position == 0) {
            num = mLists.get(position).first;
            viewHolder.num_txt.setVisibility(View.VISIBLE);
            viewHolder.line_image.setVisibility(View.VISIBLE);
            viewHolder.num_txt.setText(mLists.get(position).first);
        } else {
            if (mLists.get(position - 1).first.equals(mLists.get(position).first)) {
                viewHolder.num_txt.setVisibility(View.GONE);
                viewHolder.line_image.setVisibility(View.GONE);
            } else {
                num = mLists.get(position).first;
                viewHolder.num_txt.setVisibility(View.VISIBLE);
                viewHolder.line_image.setVisibility(View.VISIBLE);
                viewHolder.num_txt.setText(mLists.get(position).first);
            }
        }
        //标题
        viewHolder.title_txt.setText(mLists.get(position).name);
        //描述
        viewHolder.content_txt.setText(mLists.get(position).description);
        // The listener captures position, so each bind replaces it with one for the current item.
        viewHolder.story_fragment_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoryTitleActivity2.class);
                SharedPreferences sharedPreferences = context.getSharedPreferences("story_fragment_A", Context.MODE_PRIVATE); //私有数据
                SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                // The id goes both into the story_fragment_A preferences and into the intent
                // extras. commit writes synchronously, so the values are stored before the next
                // screen starts.
                String id = mLists.get(position).id + "";
                editor.putString("id", id);
                LogUtil.d(PushApplication.context, "故事专辑的ID:" + mLists.get(position).id);
                editor.putString("title", mLists.get(position).name + "");
                editor.commit();//提交修改
                intent.putExtra("Storytype", "0");
                SharedPreUtil.putString(PushApplication.context, "downLoadType", "1");
                intent.putExtra("id", id);
                context.startActivity(intent);
            }
        });

        //分享
        viewHolder.share_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item reaches the share screen only through the story_fragment_share
                // preferences; the intent carries no extras.
                Intent intent = new Intent(context, ShareActivity.class);
                SharedPreferences sharedPreferences = context.getSharedPreferences("story_fragment_share", Context.MODE_PRIVATE); //私有数据
                SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                editor.putString("id", mLists.get(position).id + "");
                editor.putString("title", mLists.get(position).name);
                editor.putString("cover", mLists.get(position).cover);
                editor.commit();
                context.startActivity(intent);
            }
        });
        // Built on each bind from the current item's id as a string, with type as the Integer 2.
        // The collect listener captures it, so a recycled row gets a fresh map.
        final HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("id", mLists.get(position).id + "");
        map.put("type", 2);
        //收藏
        viewHolder.collection_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new handler is created per tap, so repeated taps each post separately with the
                // same map.
                CollectionInterface collectionInterface = new CollectionInterface();
                collectionInterface.sendHttpUtilsPost(PushApplication.context, URLData.COLLECTION, map);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {

        // 音频图片
        ImageView avatar_image;
        //播放序号
        TextView num_txt;
        //标题
        TextView title_txt;
        //描述
        TextView content_txt;
        //分享图片
        ImageView share_image;
        //分享按钮
        RelativeLayout share_relative;
        //横线
        View line_image;
        //收藏
        RelativeLayout collection_relative;
        //影藏的布局的线
        View view2;
        /**
         * Baseline margins copied at inflation and never changed after that.
         */
        ViewGroup.MarginLayoutParams view2Margins;
        //跳转播放页面的点击滑动
        RelativeLayout story_fragment_relative;
    }

    /**
     * 云收藏的数据接收
     */
    class CollectionInterface extends HttpManager2 {//收藏接口

        @Override
        public void handlerUrlSuccess(Context context, JSONObject responseInfo) {
            LogUtil.d(PushApplication.context, "找故事页面    云收藏的返回：" + responseInfo);
            try {
                // A code of 0 counts as success and shows a confirmation; any other code shows the
                // server's msg text.
                String code = responseInfo.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog myDialog = new MyDialog(mActivity);
                    myDialog.show("已收藏！");
                    myDialog.dismiss(2000);//两秒后自动关闭
                } else {
                    MakeLoadingDialogFail makeLoadingDialog = new MakeLoadingDialogFail(mActivity);
                    makeLoadingDialog.show(responseInfo.getString("msg"));
                    makeLoadingDialog.dismiss(2000);
                }

            } catch (Exception e) {
                // A missing code or msg key, or a code that is not an integer, ends here: the
                // stack trace is printed and no dialog appears.
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {

        }
    }
}
