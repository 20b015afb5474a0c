/*
 * Binds a list of StoryFragmentData items to list rows, each showing a cover image loaded through
 * Universal Image Loader, a group number header, a title and a description. Tapping the row body
 * or the share area writes the item's fields into a private SharedPreferences file and then starts
 * StoryTitleActivitySearch or ShareActivity. Tapping the collection area posts the item id with
 * type 2 to URLData.COLLECTION through the inner CollectionInterface. Its success callback reads
 * the response code and shows a timed dialog on the adapter's activity. Rows are recycled through
 * a ViewHolder kept in each view's tag.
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
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryTitleActivitySearch;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryFragmentData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StoryFragmentAdapter extends BaseAdapter{
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list
     * directly, and getCount, getItem and getView all index into it.
     */
    List<StoryFragmentData> mLists = new ArrayList<StoryFragmentData>();
    String token, userId;
    private Activity mActivity;
    /**
     * Set in getView to the group number of the most recently bound header row, so it follows bind
     * order rather than scroll position.
     */
    public String num;
    Context context;

    /**
     * Cover options: the play drawable shows while loading and no_bg shows for an empty URL.
     * Images are cached in memory and on disk and scaled exactly to the view. RGB_565 decoding
     * uses two bytes per pixel instead of four.
     */
    DisplayImageOptions round_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.play)
            .showImageForEmptyUri(R.drawable.no_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565) //设置最图片的解码类型
            .considerExifParams(true)
            .build();


    /**
     * context inflates rows and starts activities, while activity is kept separately as the owner
     * of the collection result dialogs.
     */
    public StoryFragmentAdapter(Context context, Activity activity, List<StoryFragmentData> mLists, String token, String userId) {
        super();
        this.context = context;
        this.mLists = mLists;
        this.token = token;
        this.userId = userId;
        mActivity = activity;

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
        // The position doubles as the id, so an id refers to whatever item currently sits at that
        // index.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        // A fresh row inflates the layout and caches every child lookup in a ViewHolder; a
        // recycled row takes the holder from its tag, so findViewById runs once per row view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.story_fragment_item, null);
            viewHolder.avatar_image = (ImageView) view.findViewById(R.id.avatar_image);
            viewHolder.num_txt = (TextView) view.findViewById(R.id.num_txt);
            viewHolder.title_txt = (TextView) view.findViewById(R.id.title_txt);
            viewHolder.content_txt = (TextView) view.findViewById(R.id.content_txt);
            viewHolder.share_image = (ImageView) view.findViewById(R.id.share_image);

            viewHolder.share_relative = (RelativeLayout) view.findViewById(R.id.share_relative);
            viewHolder.line_image = view.findViewById(R.id.line_image);
            viewHolder.collection_relative = (RelativeLayout) view.findViewById(R.id.collection_relative);
            viewHolder.view2 = view.findViewById(R.id.view2);
            viewHolder.story_fragment_relative = (RelativeLayout) view.findViewById(R.id.story_fragment_relative);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        /**
         * 头像
         */
        String imageHttpPath = mLists.get(position).cover;
        LogUtil.d(PushApplication.context, "cover--------" + imageHttpPath);
        ImageLoader.getInstance().displayImage(mLists.get(position).cover,
                viewHolder.avatar_image, round_options);

        /**
         * 小标题
         */
        //当positin = 0 时，马上显示第一条数据的数字
        if (position == 0) {
            num = mLists.get(position).first;
            viewHolder.num_txt.setText(mLists.get(position).first);
            viewHolder.num_txt.setVisibility(View.VISIBLE);
        }

        //当 position>0 时
        if (position < mLists.size() && position > 0) {
            String item = mLists.get(position).first;
            String preItem = mLists.get(position - 1).first;
            // preItem.equals throws if the previous row's `first` is null.
            if (!preItem.equals(item)) {
                num = mLists.get(position).first;
                viewHolder.num_txt.setText(mLists.get(position).first);
                viewHolder.num_txt.setVisibility(View.VISIBLE);
            } else {
                // Hiding explicitly matters because a recycled view may still show the header from
                // the row it displayed before.
                viewHolder.num_txt.setVisibility(View.GONE);
            }
        }

        /**
         * 标题
         */
        viewHolder.title_txt.setText(mLists.get(position).title);

        /**
         * 内容讲
         */
        viewHolder.content_txt.setText(mLists.get(position).description);

        // The listener captures the final position, so it acts on the item bound here; rebinding a
        // recycled view replaces it with a new listener.
        viewHolder.story_fragment_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoryTitleActivitySearch.class);
                // The id and title go into the "story_fragment_A" preferences, and the id also
                // goes into the intent extras. commit() writes synchronously, so the values are
                // stored before the activity starts.
                SharedPreferences sharedPreferences = context.getSharedPreferences("story_fragment_A", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String txt = mLists.get(position).id_s;
                editor.putString("id", txt);
                LogUtil.d(PushApplication.context,
                        "故事专辑的ID:"+mLists.get(position).id_s);
                // Appending "" turns a null title into the text "null" rather than storing a null
                // value.
                editor.putString("title", mLists.get(position).title + "");
                editor.commit();
                intent.putExtra("Storytype", "0");
                intent.putExtra("id", txt);
                context.startActivity(intent);
            }
        });

        viewHolder.share_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row click, share hands over id, title and cover only through the
                // "story_fragment_share" preferences and adds no intent extras.
                Intent intent = new Intent(context, ShareActivity.class);
                SharedPreferences sharedPreferences = context.getSharedPreferences("story_fragment_share", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("id", mLists.get(position).id_s);
                editor.putString("title", mLists.get(position).title);
                editor.putString("cover", mLists.get(position).cover);
                editor.commit();
                context.startActivity(intent);
            }
        });

        // The request parameters are rebuilt on every bind, and the collection listener below
        // captures this map for the row's current item.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", mLists.get(position).id_s); //这个id是专辑ID
        map.put("type", 2);  //类型：2（故事）

        viewHolder.collection_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap creates a new CollectionInterface and sends a new POST, so repeated
                // taps send repeated requests. The server's 400 code is what reports an item that
                // is already collected.
                new CollectionInterface().sendHttpUtilsPost(PushApplication.context, URLData.COLLECTION, map);
            }
        });
        return view;
    }

    class CollectionInterface extends HttpManager2 {
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "找故事页面    云收藏的返回：" + jsonObject);
            try {
                String result = jsonObject.getString("code");
                if (Integer.valueOf(result) == 0) {
                    MyDialog dialog = new MyDialog(mActivity);
                    dialog.show("已收藏！");
                    dialog.dismiss(2000);

                } else if (Integer.valueOf(result) == 400) {
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
                    dialog.show("该故事您已经收藏过了！");
                    dialog.dismiss(2000);
                } else {
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
                    dialog.show("收藏失败！");
                    dialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The failure callback is empty, so a failed request gives the user no feedback.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }
    }

    /**
     * Holds the child views found once per inflated row so that later binds of a recycled view
     * skip the lookups.
     */
    class ViewHolder {
        ImageView avatar_image;
        TextView num_txt, title_txt, content_txt;
        ImageView share_image;
        RelativeLayout share_relative, collection_relative, story_fragment_relative;
        View line_image, view2;
    }
}
