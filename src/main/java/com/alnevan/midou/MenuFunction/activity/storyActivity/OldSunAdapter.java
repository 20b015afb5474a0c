/*
 * Builds the same grid cells as weekAdapter, since it overrides nothing.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import java.util.List;

/**
 * 最美夕阳的宫格（戏曲、相声、评书、歌曲的专辑），与快乐童年的宫格相同
 */
public class OldSunAdapter extends weekAdapter {

    public OldSunAdapter(List<WeakBean> list, int width, int columns) {
        super(list, width, columns);
    }
}
