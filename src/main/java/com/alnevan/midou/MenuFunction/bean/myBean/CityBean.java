/*
 * A plain holder for a region code and name, with getters and setters and no other logic.
 */
package com.alnevan.midou.MenuFunction.bean.myBean;

/**
 * 地区：编码和名称
 */
public class CityBean {
	private String region_code;
	private String region_name;

	public String getRegion_code() {
		return region_code;
	}

	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
