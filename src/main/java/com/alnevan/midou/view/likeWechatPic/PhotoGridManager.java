/*
 * Drives a GridView of photos. The cells are first the preset URL strings, then the files held by
 * the shared PhotoPickManger, and then, while the total is under maxCount, one trailing add cell.
 * The adapter computes every cell from these two lists at the moment it is asked, and never caches
 * them. Callers that change the picker's list, for example after a pick, must call
 * notifyDataSetChanged on getAdapter. The add cell only calls onItemAddAction, usually to start a
 * pick. A delete button removes the photo at its position from whichever list holds it and
 * refreshes the grid.
 */
package com.alnevan.midou.view.likeWechatPic;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：先是带进来的图片地址，再是 PhotoPickManger 选的文件，不满 maxCount 时最后一格是"添加"。
 * 每张图右上角可删除；删掉带进来的图时发 android.intent.action.REMOVE_URL，list 为剩下的地址
 */
public class PhotoGridManager {

	public interface OnItemAction {
		void onItemAciton(PhotoGridManager photoGridManager);
	}

	private Context context;
	private GridView gridView;
	private PhotoPickManger pickManger;
	private int maxCount;
	/**
	 * A private copy of the constructor's list, so removals here never change the caller's list.
	 * Removed URLs are reported by broadcast instead.
	 */
	private ArrayList<String> photoUrls = new ArrayList<>();
	private int drawableAdd;
	private int drawableDel;
	private OnItemAction onItemAddAction;
	private PhotoAdapter adapter = new PhotoAdapter();

	public PhotoGridManager(GridView gridView, PhotoPickManger pickManger, int maxCount,
			int numColumns, ArrayList<String> photoUrls) {
		this.context = gridView.getContext();
		this.gridView = gridView;
		this.pickManger = pickManger;
		this.maxCount = maxCount;
		if (photoUrls != null) {
			this.photoUrls.addAll(photoUrls);
		}
		gridView.setNumColumns(numColumns);
		// The adapter is attached in the constructor, so the grid shows the preset URLs at once.
		// The drawable setters notify it because cells already on screen were built with the old
		// ids.
		gridView.setAdapter(adapter);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setDrawableAdd(int drawableAdd) {
		this.drawableAdd = drawableAdd;
		adapter.notifyDataSetChanged();
	}

	public void setDrawableDel(int drawableDel) {
		this.drawableDel = drawableDel;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemAddAction(OnItemAction onItemAddAction) {
		this.onItemAddAction = onItemAddAction;
	}

	private int photoCount() {
		// The picker's live list is counted, so files it adds or removes appear at the next
		// adapter refresh.
		return photoUrls.size() + pickManger.getSelectsPhotos().size();
	}

	private void remove(int position) {
		// Positions below photoUrls.size() are preset URLs, and the positions after them map onto
		// the picker's files. For example, with 2 URLs, position 3 removes file index 1.
		if (position < photoUrls.size()) {
			photoUrls.remove(position);
			Intent intent = new Intent("android.intent.action.REMOVE_URL");
			// setPackage limits delivery to receivers inside this app. The extra carries a copy of
			// the remaining URLs, so a receiver can't change this list.
			intent.setPackage(context.getPackageName());
			intent.putStringArrayListExtra("list", new ArrayList<>(photoUrls));
			context.sendBroadcast(intent);
		} else {
			pickManger.getSelectsPhotos().remove(position - photoUrls.size());
		}
		adapter.notifyDataSetChanged();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = photoCount();
			// Adds one cell for the add button only while there is room. For example, maxCount 9
			// with 2 URLs and 3 files gives 6 cells, while 9 photos give exactly 9 cells with no
			// add cell.
			return count < maxCount ? count + 1 : count;
		}

		@Override
		public Object getItem(int position) {
			if (position < photoUrls.size()) {
				return photoUrls.get(position);
			}
			List<File> files = pickManger.getSelectsPhotos();
			int index = position - photoUrls.size();
			// A null result marks the add cell, the one position past the last photo, and getView
			// checks for that null.
			return index < files.size() ? files.get(index) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is not reused: a fresh square cell is built on every call, with the
			// image filling it and the delete icon overlaid.
			FrameLayout cell = new FrameLayout(context);
			// Before the grid has been measured, getColumnWidth is 0 or less, so the cell falls
			// back to WRAP_CONTENT instead of a zero size.
			int size = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			Object item = getItem(position);
			if (item == null) {
				// 添加
				image.setImageResource(drawableAdd);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemAddAction != null) {
							onItemAddAction.onItemAciton(PhotoGridManager.this);
						}
					}
				});
				return cell;
			}
			String uri = item instanceof File ? ((File) item).getAbsolutePath() : (String) item;
			if (uri.startsWith("/")) {
				uri = "file://" + uri;
			}
			ImageLoader.getInstance().displayImage(uri, image);
			ImageView del = new ImageView(context);
			del.setImageResource(drawableDel);
			// The delete icon is 24 dp, converted by hand: 48 px at density 2.
			int delSize = (int) (24 * context.getResources().getDisplayMetrics().density);
			cell.addView(del, new FrameLayout.LayoutParams(delSize, delSize, Gravity.TOP | Gravity.RIGHT));
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the cell is built. It stays correct because every
					// removal calls notifyDataSetChanged, which rebuilds the cells with new
					// positions.
					remove(position);
				}
			});
			return cell;
		}
	}
}
