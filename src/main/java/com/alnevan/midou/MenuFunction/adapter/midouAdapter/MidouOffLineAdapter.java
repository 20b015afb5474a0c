/*
 * Binds StoryTitleData entries to rows of the story_title_item layout, showing each cover and
 * name. A row's expand button opens a hidden action panel. selectedPosition, shared by all rows,
 * makes sure only one row's panel is open after a refresh. In edit mode (isShow), a checkbox
 * replaces the expand button, its checked state follows the select-all flag, and any open panel is
 * closed. The share action saves the story's id, title and cover to the "story_fragment_share"
 * preferences, then opens ShareStoryActivity.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.MenuFunction.activity.ShareStoryActivity;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.thirdparty.base.NewMyImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MidouOffLineAdapter extends BaseAdapter {
	List<StoryTitleData> mLists = new ArrayList<>();
	Context context;
	String userId;
	String token;
	int first;
	boolean isFalse = true;
	/**
	 * Index of the row whose action panel is open; -1 means none is open.
	 */
	private int selectedPosition = -1;// 选中的位置

	public MidouOffLineAdapter(Context context, List<StoryTitleData> mList) {
		this.context = context;
		mLists = mList;
		isShow = false;
		isSelect = false;
	}

	private boolean isShow; // 编辑按钮是否被点击
	private boolean isSelect;// 是否选中了全选按钮

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	// 编辑按钮
	public boolean isShow() {
		return isShow;
	}

	// 设置编辑按钮
	public void setShow(boolean isShow) {
		this.isShow = isShow;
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
		// The item id is simply the position, so ids change when items move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.story_title_item, null);
			viewHolder.avator = (ImageView) convertView
					.findViewById(R.id.avator);
			viewHolder.oval_btn_image = (ImageView) convertView
					.findViewById(R.id.oval_btn_image);
			viewHolder.content_txt = (TextView) convertView
					.findViewById(R.id.content_txt);
			viewHolder.oval_iconfont = (CheckBox) convertView
					.findViewById(R.id.oval_iconfont);
			viewHolder.hide_relative = (LinearLayout) convertView
					.findViewById(R.id.hide_relative);
			viewHolder.download_relative = (RelativeLayout) convertView
					.findViewById(R.id.download_relative);
			viewHolder.cloud_relative = (RelativeLayout) convertView
					.findViewById(R.id.cloud_relative);
			viewHolder.share_relative = (RelativeLayout) convertView
					.findViewById(R.id.share_relative);
			viewHolder.item_relative = (RelativeLayout) convertView
					.findViewById(R.id.item_relative);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		};
		/**
		 * 获取SharedPreferences里面的内容
		 */
		SharedPreferences sharePreferencesUI = context.getSharedPreferences(
				"loginUI", Context.MODE_PRIVATE);
		// Read again on every bind from the "loginUI" preferences; each becomes "" when the key is
		// absent.
		userId = sharePreferencesUI.getString("userId", "");
		token = sharePreferencesUI.getString("token", "");

		NewMyImageUtils.getImageUtils(context, mLists.get(position).cover,
				viewHolder.avator);
		// 标题
		viewHolder.content_txt.setText(mLists.get(position).name);
		final ViewHolder holder = viewHolder;
		viewHolder.oval_btn_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPosition == position) {
					if(holder.hide_relative.getVisibility()==View.VISIBLE){
						holder.hide_relative.setVisibility(View.GONE);
					}else{
						holder.hide_relative.setVisibility(View.VISIBLE);
					}
				} else {
					selectedPosition = position;
					notifyDataSetChanged();
				}
			}
		});

		/**
		 * 根据isShow的值来判断是否显示选择按钮
		 */
		if (isShow) {
			viewHolder.oval_iconfont.setVisibility(View.VISIBLE);
			viewHolder.oval_btn_image.setVisibility(View.GONE);
			selectedPosition = -1;
			notifyDataSetChanged();
			/**
			 * 根据isSelect来判断是否是全选状态,改变CheckBox的状态
			 */
			viewHolder.oval_iconfont.setChecked(isSelect);
		} else {
			viewHolder.oval_iconfont.setVisibility(View.GONE);
			viewHolder.oval_btn_image.setVisibility(View.VISIBLE);
		}
		// Every bind sets panel visibility from selectedPosition, so after a refresh only the
		// selected row shows it.
		viewHolder.hide_relative.setVisibility(selectedPosition == position ? View.VISIBLE
				: View.GONE);

		/**
		 * 分享故事
		 */
		viewHolder.share_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the preferences synchronously, so id, title and cover are saved
				// before the activity starts.
				Intent intent = new Intent(context,ShareStoryActivity.class);
				SharedPreferences share_preferences = context.getSharedPreferences("story_fragment_share", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = share_preferences.edit();
				edit.putString("id", mLists.get(position).id);
				edit.putString("title", mLists.get(position).name);
				edit.putString("cover", mLists.get(position).cover);
				edit.commit();
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views, found once per inflated row.
	 */
	static class ViewHolder {
		private ImageView avator;
		private TextView content_txt;
		private ImageView oval_btn_image;
		private CheckBox oval_iconfont;
		LinearLayout hide_relative;
		RelativeLayout download_relative;
		RelativeLayout cloud_relative;
		RelativeLayout share_relative;
		RelativeLayout item_relative;
	}

}
