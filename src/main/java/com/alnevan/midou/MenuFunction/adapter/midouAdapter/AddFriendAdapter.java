/*
 * Backs a drag-sortable list of AddFriendsBean rows. getView inflates or reuses each row, shows or
 * hides the row's move handle by the shared isShow flag, gives the first nine positions a fixed
 * icon background and sets the item title. remove and insert change the backing list in place and
 * call notifyDataSetChanged so the list redraws. The constructor keeps the caller's list
 * reference, so the caller and the adapter work on the same list.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.MenuFunction.bean.midouBean.AddFriendsBean;
import com.alnevan.midou.view.DragView.DragSortListView;

import java.util.List;

public class AddFriendAdapter extends BaseAdapter {
    private Context mContext;
    private List<AddFriendsBean> mList;
    private DragSortListView mlistView;
    /**
     * Controls whether every row shows move_rl. It starts false and is read on each getView, so a
     * change through setIsShow only appears on rows bound after it, for example after
     * notifyDataSetChanged.
     */
    private boolean isShow;

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param list    list
     * @param lsitView DragSortListView
     */
    public AddFriendAdapter(Context context, List<AddFriendsBean> list, DragSortListView lsitView) {
        mList = list;
        mContext = context;
        isShow = false;
        mlistView = lsitView;
    }

    /**
     * 获取adapter的大小
     *
     * @return int
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * 获取对象
     *
     * @param position int
     * @return Object
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * 获取ID
     *
     * @param position int
     * @return long
     */
    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so after remove or insert an item's ID changes with its
        // new position instead of staying with the item.
        return position;
    }

    /**
     * 获取View
     *
     * @param position    int
     * @param contentView View
     * @param parent      ViewGroup
     * @return View
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        final ViewHolder holder;
        final int pos = position;
        // A fresh row is inflated and its views are cached in a ViewHolder tag; a recycled row
        // reuses that holder. Because rows are reused, every view property below is set on both
        // branches of each condition.
        if (contentView == null) {
            contentView = View.inflate(mContext, R.layout.midou_addfriends_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) contentView.findViewById(R.id.iv_image_icon);
            holder.tv_names = (TextView) contentView.findViewById(R.id.tv_addfriends_name);
            holder.move_rl = (RelativeLayout) contentView.findViewById(R.id.move_rl);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        if (isShow) {
            holder.move_rl.setVisibility(View.VISIBLE);
        } else {
            holder.move_rl.setVisibility(View.GONE);
        }
        // Only positions 0 to 8 get an icon background here; later positions have it cleared.
        if (position == 0) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_one);
        } else if (position == 1) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_second);
        } else if (position == 2) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_three);
        } else if (position == 3) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_four);
        } else if (position == 4) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_five);
        } else if (position == 5) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_six);
        } else if (position == 6) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_seven);
        } else if (position == 7) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_eight);
        } else if (position == 8) {
            holder.iv_icon.setBackgroundResource(R.drawable.listener_nine);
        } else {
            // Clearing with 0 matters for recycled rows: a row that showed position 2's icon and
            // is rebound to position 12 would otherwise keep that icon.
            holder.iv_icon.setBackgroundResource(0);
        }
        String string = mList.get(pos).itemTitle;
        holder.tv_names.setText(string);
        return contentView;
    }

    /**
     * Later items shift down by one. The index must be in 0..size-1, or List.remove throws.
     */
    public void remove(int index) {
        mList.remove(index);
        notifyDataSetChanged();
    }

    /**
     * The index may be 0..size, and the item at index and all after it move up by one. Calling
     * remove(from) and then insert(item, to) moves an item within the list.
     */
    public void insert(AddFriendsBean item, int index) {
        mList.add(index, item);
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_names;
        RelativeLayout move_rl;
    }
}
