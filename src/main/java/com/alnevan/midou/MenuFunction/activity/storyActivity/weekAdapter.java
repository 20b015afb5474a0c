/*
 * Grid adapter over a list of WeakBean that shows each item as a square cover image plus its name,
 * reusing cells through a ViewHolder. Cell side length is mWidth / mColumns, worked out with
 * integer division when a cell is first inflated.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 快乐童年的宫格（周故事、小编推荐）：封面和名字，每格宽为 width / columns
 */
public class weekAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
     */
    private List<WeakBean> mList;
    private int mWidth;
    private int mColumns;

    /**
     * columns must be non-zero, or the division in getView throws ArithmeticException.
     */
    public weekAdapter(List<WeakBean> list, int width, int columns) {
        this.mList = list;
        this.mWidth = width;
        this.mColumns = columns;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.week_grid_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.week_cover);
            holder.name = (TextView) convertView.findViewById(R.id.week_name);
            // 封面为正方形
            ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
            // Integer division drops the remainder: a width of 1000 with 3 columns gives 333-pixel
            // squares.
            params.width = mWidth / mColumns;
            params.height = mWidth / mColumns;
            holder.cover.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            // Recycled cells keep the size from first inflation, so only the text and image are
            // rebound.
            holder = (ViewHolder) convertView.getTag();
        }
        WeakBean bean = mList.get(position);
        holder.name.setText(bean.getName());
        // The cover URI is loaded asynchronously into the recycled ImageView.
        ImageLoader.getInstance().displayImage(bean.getCover(), holder.cover);
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
    }
}
