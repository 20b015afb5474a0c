package com.alnevan.midou.MenuFunction.activity.storyActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 把 Map 放进 Intent 的 Bundle 里传递
 */
public class SerializableMap implements Serializable {

	private HashMap<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = new HashMap<String, Object>(map);
	}
}
