/*
 * Abstract adapter base that answers count, item and id from a shared list, leaving getView to
 * subclasses. getCount treats a null list as empty, while getItem does not check for null.
 */
package com.alnevan.midou.MenuFunction.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，数据放在 list 里，子类只写 getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;

	public MyBaseAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
