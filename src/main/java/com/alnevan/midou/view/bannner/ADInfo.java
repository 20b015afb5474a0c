/*
 * Plain holder for a banner item's id, image URL and type string, with no validation;
 * CycleViewPager hands it back on click.
 */
package com.alnevan.midou.view.bannner;

/**
 * 一条轮播广告：图片地址、id、类型
 */
public class ADInfo {

	private String id;
	private String url;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
