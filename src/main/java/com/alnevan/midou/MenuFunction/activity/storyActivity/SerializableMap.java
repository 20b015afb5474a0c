/*
 * Wraps a map in a Serializable object, so it can go into a Bundle through putSerializable.
 * Serialization succeeds only if the map and its values are serializable too.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import java.io.Serializable;
import java.util.Map;

/**
 * 用 Bundle 传递选中的故事 id
 */
public class SerializableMap implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
