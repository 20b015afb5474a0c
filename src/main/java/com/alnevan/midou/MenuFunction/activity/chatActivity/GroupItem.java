package com.alnevan.midou.MenuFunction.activity.chatActivity;

/**
 * 可展开列表的组：一个好友
 */
public class GroupItem {
	private String id;
	private String imageId;
	private String title;
	private int existGroup;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getExistGroup() {
		return existGroup;
	}

	public void setExistGroup(int existGroup) {
		this.existGroup = existGroup;
	}
}
