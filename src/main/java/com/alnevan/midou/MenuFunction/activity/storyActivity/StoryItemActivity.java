/*
 * Declares an empty FragmentActivity subclass that adds nothing of its own.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.support.v4.app.FragmentActivity;

public class StoryItemActivity extends FragmentActivity {
}
