package com.alnevan.midou.MenuFunction.activity.chatActivity;

/**
 * 可展开列表的子项：好友的一个咪豆
 */
public class ChildItem {
	private String id;
	private String title;
	private String markerImgId;
	private int existChild;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMarkerImgId() {
		return markerImgId;
	}

	public void setMarkerImgId(String markerImgId) {
		this.markerImgId = markerImgId;
	}

	public int getExistChild() {
		return existChild;
	}

	public void setExistChild(int existChild) {
		this.existChild = existChild;
	}
}
