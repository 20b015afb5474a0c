/*
 * Binds a list of CloudData to two row layouts chosen by each item's postion field: 0 uses
 * cloud_item with ViewHolder, and any other value uses cloud_item_one with ViewHolder1.
 * getItemViewType drives both the inflate step and the recycle step in getView, so each recycled
 * view's tag matches its type. First-type rows show title, description and cover, and their round
 * button opens a delete confirmation dialog. Second-type rows show the name and cover, and their
 * round button expands the hidden action block of one row at a time, tracked by the field i.
 */
package com.alnevan.midou.MenuFunction.adapter.storyAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.bean.storyBean.CloudData;
import com.alnevan.midou.thirdparty.base.NewMyImageUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;

import java.util.ArrayList;
import java.util.List;

public class CloudAdapter extends BaseAdapter {
	List<CloudData> mLists = new ArrayList<CloudData>();
	boolean isFalse=true;
	/**
	 * Position of the row whose hidden block is expanded; -1 means none. Example: tapping row 3
	 * sets it to 3 and rebinds, so row 3 shows its block and every other second-type row hides it.
	 */
	private  int i=-1;
	Context context;
	private final int TYPE_ONE=0; //类型
	private final int TYPE_TWO=1;
	private final int TYPE_COUNT=2;
	/**
	 * These holders are fields overwritten on every getView call, so they refer only to the row
	 * currently being bound, and listeners must capture a local copy.
	 */
	ViewHolder viewHolder = null;
	ViewHolder1 viewHolder1 = null;
	String userId,token;
	int first;
	public CloudAdapter(Context context,List<CloudData> mLists) {
		this.context = context;
		this.mLists = mLists;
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
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the list keep separate recycle pools, so getView never receives a view
		// inflated from the other layout.
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 only when postion equals 0; any other value, including negatives, maps to type
		// 1, which stays below getViewTypeCount as the list requires.
		return mLists.get(position).postion==0?TYPE_ONE:TYPE_TWO;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type){
				case TYPE_ONE:
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.cloud_item, null);
					viewHolder.cover = (ImageView) convertView.findViewById(R.id.cover);
					viewHolder.cover_play= (ImageView)convertView.findViewById(R.id.cover_play);
					viewHolder.oval_btn_image = (ImageView) convertView.findViewById(R.id.oval_btn_image);
					viewHolder.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative);
					viewHolder.description= (TextView)convertView.findViewById(R.id.description);
					//文件名称
					viewHolder.title = (TextView) convertView.findViewById(R.id.title);
					viewHolder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);
					//移动到
					viewHolder.move_relative= (RelativeLayout) convertView.findViewById(R.id.move_relative);
					//下载
					viewHolder.download_relative = (RelativeLayout) convertView.findViewById(R.id.download_relative);
					//删除
					viewHolder.delete_relative = (RelativeLayout) convertView.findViewById(R.id.delete_relative);
					convertView.setTag(viewHolder);
					break;
				case TYPE_TWO:
					viewHolder1 = new ViewHolder1();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.cloud_item_one, null);
					viewHolder1.cover = (ImageView) convertView.findViewById(R.id.cover);
					viewHolder1.cover_play= (ImageView)convertView.findViewById(R.id.cover_play);
					viewHolder1.oval_btn_image = (ImageView) convertView.findViewById(R.id.oval_btn_image);
					viewHolder1.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative);
					viewHolder1.description= (TextView)convertView.findViewById(R.id.description);
					//文件名称
					viewHolder1.title = (TextView) convertView.findViewById(R.id.title);
					viewHolder1.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);
					//移动到
					viewHolder1.move_relative= (RelativeLayout) convertView.findViewById(R.id.move_relative);
					//下载
					viewHolder1.download_relative = (RelativeLayout) convertView.findViewById(R.id.download_relative);

					convertView.setTag(viewHolder1);
					break;
			}
		} else {
			switch (type){
				case TYPE_ONE:
					// The recycled view came from this type's pool, so its tag is the matching
					// holder class.
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				case TYPE_TWO:
					viewHolder1 = (ViewHolder1) convertView.getTag();
			}
		}
		switch (type){
			case TYPE_ONE:
				viewHolder.title.setText(mLists.get(position).title);
				//判断图片类型
				if (mLists.get(position).type.equals("0")){
					NewMyImageUtils.getImageUtils(context,mLists.get(position).cover,viewHolder.cover);
				}else{
					Toast.makeText(context,"很抱歉",Toast.LENGTH_LONG).show();
				}
				//文件描述
				viewHolder.description.setText(mLists.get(position).description);
				/**删除确认对话框**/
				viewHolder.oval_btn_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog uses the clicked view's context rather than the adapter's and
						// the light Holo theme; the cancel button dismisses it.
						new AlertDialog.Builder(v.getContext(), AlertDialog.THEME_HOLO_LIGHT).setTitle("删除留声消息")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage("删除此留声信息，你将无法在咪豆圈里查看，确定删除？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CommonUtil.runOnUIThread(new Runnable() {
											@Override
											public void run() {

											}
										});
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								CommonUtil.runOnUIThread(new Runnable() {
									@Override
									public void run() {

									}
								});
							}
						}).show();
					}
				});
				break;
			case TYPE_TWO:
				//文件名称
				viewHolder1.title.setText(mLists.get(position).name);
				//判断图片类型
				if (mLists.get(position).type.equals("1")){
					NewMyImageUtils.getImageUtils(context,mLists.get(position).cover,viewHolder1.cover);
				}else{
					Toast.makeText(context,"很抱歉",Toast.LENGTH_LONG).show();
				}
				// 本行的holder，点击时切换的是这一行的隐藏块
				final ViewHolder1 rowHolder = viewHolder1;
				/**显示隐藏块点击事件**/
				viewHolder1.oval_btn_image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A second tap on the already selected row toggles its block directly
						// without changing i, so a later rebind of that row shows the block again
						// because i still matches.
						if (i == position){
							if (rowHolder.hide_relative.getVisibility() == View.VISIBLE) {
								rowHolder.hide_relative.setVisibility(View.GONE);
							} else {
								rowHolder.hide_relative.setVisibility(View.VISIBLE);
							}
						}else {
							// Tapping another row moves the selection and rebinds all rows,
							// letting the check below hide the previous row's block and show this
							// one's.
							i = position;
							notifyDataSetChanged();
						}
					}
				});
				// Visibility is reset on every bind because a recycled view may still show the
				// block from the row it served before.
				if (i==position){
					viewHolder1.hide_relative.setVisibility(View.VISIBLE);
				}else {
					viewHolder1.hide_relative.setVisibility(View.GONE);
				}
				break;
		}
		return convertView;
	}
	/**
	 * Holder for first-type rows; unlike ViewHolder1 it also caches delete_relative.
	 */
	static class ViewHolder {
	    ImageView cover;
		ImageView cover_play;
		ImageView oval_btn_image;
		LinearLayout hide_relative;
		TextView description,title;
		RelativeLayout item_relative;
		RelativeLayout move_relative,download_relative,delete_relative;

	}
	static class ViewHolder1 {
		ImageView cover;
		ImageView cover_play;
		ImageView oval_btn_image;
		LinearLayout hide_relative;
		TextView description,title;
		RelativeLayout item_relative;
		RelativeLayout download_relative,move_relative;

	}

}
