/*
 * Binds a list of ShowList story entries to rows built from the offline_item layout, for use
 * beside a DragSortListView. getView reuses each row through a ViewHolder kept in the view's tag.
 * On every bind it resets the row's panels, then fills in the title, the cover image, the divider,
 * the hint or start icon and the checkbox from that entry. remove and insert change the backing
 * list and refresh the list, so the two together can move an item to a new index. The edit and
 * select-all flags are kept through getters and setters.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.MenuFunction.adapter.MyBaseAdapter;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.storyBean.ShowList;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.DragView.DragSortListView;

import java.util.ArrayList;

public class MidouLineStoryAdapter2 extends MyBaseAdapter<ShowList>{

	private int selectedPosition = -1;// 选中的位置
	private boolean isShow; //编辑按钮是否被点击
	private boolean isSelect;//是否选中了全选按钮
	private String mMidouId;
	private int isCode;

	private DragSortListView mlistView;

    /**
     * The Context argument is not stored; rows are inflated with PushApplication.context instead.
     */
    public MidouLineStoryAdapter2(Context context, ArrayList<ShowList> list, String midouId, DragSortListView mlistView) {
        super(list);
        this.list = list;
        isShow = false;
		isSelect = false;
        this.mMidouId = midouId;
        this.mlistView = mlistView;
    }

    //全选按钮
	public boolean isSelect() {
		return isSelect;
	}
	//设置全选按钮
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	//编辑按钮
	public boolean isShow() {
		return isShow;
	}
	//设置编辑按钮
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * Row views are recycled, so every visual property this method sets is set on each call, not
	 * only when the row is created.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//标题数据holder
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(PushApplication.context, R.layout.offline_item, null);
			viewHolder.avator = (ImageView) convertView.findViewById(R.id.avator);
			viewHolder.oval_btn_image = (ImageView) convertView.findViewById(R.id.oval_btn_image);
			viewHolder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			viewHolder.oval_iconfont = (CheckBox) convertView.findViewById(R.id.oval_iconfont);
			viewHolder.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative);
			viewHolder.dele_relative = (RelativeLayout) convertView.findViewById(R.id.cloud_relative);
			viewHolder.no_play = (RelativeLayout) convertView.findViewById(R.id.share_relative);
			viewHolder.listen = (RelativeLayout) convertView.findViewById(R.id.move_relative);
			viewHolder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);
			viewHolder.iv_ll = (LinearLayout) convertView.findViewById(R.id.iv_ll);
			viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			viewHolder.hide_relative2 = (LinearLayout) convertView.findViewById(R.id.hide_relative2);
			viewHolder.add_play = (RelativeLayout) convertView.findViewById(R.id.add_play);
			viewHolder.cloud_relative2 = (RelativeLayout) convertView.findViewById(R.id.cloud_relative2);
			viewHolder.start_image = (ImageView) convertView.findViewById(R.id.start_image);
			viewHolder.hint = (RelativeLayout) convertView.findViewById(R.id.hint);
			viewHolder.view = convertView.findViewById(R.id.view1);
			viewHolder.move_rl = (RelativeLayout) convertView.findViewById(R.id.move_rl);
			// Runs only when a new row is inflated: the second hidden panel gets zero height, so
			// it takes no space. Recycled rows keep that height because the tag path never resets
			// it.
			ViewGroup.LayoutParams lp2 = viewHolder.hide_relative2
					.getLayoutParams();
			lp2.height = 0;
			viewHolder.hide_relative2.setLayoutParams(lp2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind, so a recycled row never keeps panels shown for the item it last
		// displayed.
		viewHolder.iv_ll.setVisibility(View.GONE);
		viewHolder.move_rl.setVisibility(View.VISIBLE);
		viewHolder.hide_relative.setVisibility(View.GONE);

		LogUtil.d(this,"adapter页面List的长度："+list.size());
		String storyName = list.get(position).getName();//标题的名字
		viewHolder.content_txt.setText(storyName);

		// The divider view1 is hidden on the first row only, so no line sits above the top entry.
		if(position==0){
//-----------------------------------------第一条设置布局不可见------------------------------------------
			viewHolder.view.setVisibility(View.GONE);
		}else{
			viewHolder.view.setVisibility(View.VISIBLE);
		}
		ShowList show = list.get(position);
		boolean isHint = show.isHint();
		// Both branches set text colour, hint and start icon, so a recycled row always matches its
		// current entry. For example, a row that showed a hint entry (gray text, hint visible) and
		// is rebound to a plain entry gets black text, the hint hidden and the start icon shown.
		if(isHint){
//-----------------------------------------播放提示-------------------------------------------
			ImageLoader.getInstance().displayImage(""+list.get(position).getCover(), viewHolder.avator, ImageLoaderOptions.fadein_options4 );
			viewHolder.content_txt.setTextColor(PushApplication.context.getResources().getColor(R.color.gray));
			viewHolder.start_image.setVisibility(View.GONE);
			viewHolder.hint.setVisibility(View.VISIBLE);
		}else{
			ImageLoader.getInstance().displayImage(""+list.get(position).getCover(), viewHolder.avator, ImageLoaderOptions.fadein_options4 );
			viewHolder.hint.setVisibility(View.GONE);
			viewHolder.start_image.setVisibility(View.VISIBLE);
			viewHolder.content_txt.setTextColor(PushApplication.context.getResources().getColor(R.color.black));
		}

		viewHolder.oval_iconfont.setVisibility(View.VISIBLE);
		ShowList inof = list.get(position);
		boolean isChange = inof.isChange();
		// The checkbox always follows the entry's isChange flag, not a state of its own, so
		// rebinding restores it correctly.
		viewHolder.oval_iconfont.setChecked(isChange);
		return convertView;
	}

	/**
	 * The position must be a valid index in the list; the list is refreshed right after the
	 * change.
	 */
	public void remove(int position){
		list.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * Inserting at the list's size appends. A move is a remove then an insert: in [A,B,C,D,E],
	 * remove(1) gives [A,C,D,E], then insert(B,3) gives [A,C,D,B,E].
	 */
	public void insert(ShowList value, int position){
		list.add(position, value);
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's child views, found once at inflation, so binding skips repeated findViewById
	 * lookups.
	 */
	class ViewHolder{
		ImageView avator;
		TextView content_txt;
		ImageView oval_btn_image;
		CheckBox oval_iconfont;
		LinearLayout hide_relative;
		RelativeLayout dele_relative;
		RelativeLayout no_play;
		RelativeLayout listen;
		RelativeLayout item_relative;
		RelativeLayout hint;
		LinearLayout iv_ll;
		TextView tv_position;
		LinearLayout hide_relative2;
		RelativeLayout add_play;
		RelativeLayout cloud_relative2;
		RelativeLayout move_rl;
		View view;
		ImageView start_image;
	}
}
