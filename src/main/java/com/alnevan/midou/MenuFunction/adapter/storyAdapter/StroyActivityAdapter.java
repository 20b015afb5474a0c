/*
 * Shows a numbered list of StoryData entries in story_item rows, each with a cover, title and
 * description. Tapping a row opens VoiceBroadCastActivity with that story's fields as extras.
 * Covers are loaded through ImageLoader using round_options, after a placeholder is set and the
 * view is tagged with the cover address.
 */
package com.alnevan.midou.MenuFunction.adapter.storyAdapter;

import android.content.Context;
import android.content.Intent;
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
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryData;

import java.util.List;

/**
 * 故事界面
 */
public class StroyActivityAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference from the constructor, so outside changes to the list show up on the next
	 * refresh.
	 */
	List<StoryData> mLists;

	public StroyActivityAdapter(Context context, List<StoryData> list) {
		this.context = context;
		mLists = list;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mLists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.story_item, null);
			holder.story_item_relative=(RelativeLayout)convertView.findViewById(R.id.story_item_relative);
			holder.story_image = (ImageView) convertView
					.findViewById(R.id.story_image);
			holder.num_txt = (TextView) convertView.findViewById(R.id.num_txt);
			holder.story_title_txt = (TextView) convertView
					.findViewById(R.id.story_title_txt);
			holder.story_content_txt = (TextView) convertView
					.findViewById(R.id.story_content_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String cover=mLists.get(position).cover;
		final String address=mLists.get(position).getAddress();
		final String description=mLists.get(position).getDescription();
		final String name=mLists.get(position).getName();
		final String num=mLists.get(position).getNum();

		// The placeholder is set first, so a recycled row does not show the previous story's cover
		// while the new one loads.
		holder.story_image.setImageResource(R.drawable.polygon);
		//设置图片的Tag，这个TAG跟ImageView是对应的
		holder.story_image.setTag(cover);
		// Tag与当前封面一致时再加载图片
		if (holder.story_image.getTag() != null && holder.story_image.getTag().equals(cover)) {
			// Reached whenever cover is non-null, because the tag was set to cover just above.
			ImageLoader.getInstance().displayImage(mLists.get(position).cover, holder.story_image,
					round_options);
		} else {
			// Taken only when cover is null: getTag() then returns null, so any pending load on
			// this recycled view is cancelled and the placeholder stays.
			ImageLoader.getInstance().cancelDisplayTask(holder.story_image);
		}
		// Numbering starts at one, so position 0 shows "1".
		holder.num_txt.setText(position+1+"");
		holder.story_title_txt.setText(mLists.get(position).name);
		holder.story_content_txt.setText(mLists.get(position).description);
		// The extras come from values captured at bind time, so the click opens the story this row
		// was last bound to.
		holder.story_item_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, VoiceBroadCastActivity.class);
				intent.putExtra("cover",cover);
				intent.putExtra("address", address);
				intent.putExtra("description", description);
				intent.putExtra("name", name);
				intent.putExtra("num", num);
				intent.putExtra("Storytype", "1");
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView story_image;
		TextView num_txt, story_title_txt, story_content_txt;
		RelativeLayout story_item_relative;
	}

	/**
	 * An empty address shows the play drawable. Images are cached in memory and on disk and scaled
	 * exactly to the view, and RGB_565 uses two bytes per pixel with no alpha.
	 */
	DisplayImageOptions round_options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.play)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();


}
