/*
 * Shows three tabs (story, English and music) and keeps a FragmentTabHost and a ViewPager pointing
 * at the same index: a page swipe selects the tab, and a tab tap scrolls the pager. onCreate also
 * registers the activity with ActivityUtils and writes "1" under downLoadType in shared
 * preferences. The back arrow finishes the activity.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.fragment.EnglishFragment;
import com.alnevan.midou.MenuFunction.fragment.MusicFragment;
import com.alnevan.midou.MenuFunction.fragment.StoryFragment;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchStoryActivity extends FragmentActivity implements View.OnClickListener {

    FragmentTabHost tabHost;

    ViewPager vp;
    List<Fragment> list;
    /**
     * 返回箭头
     */
    RelativeLayout search_back_relativelayout;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.search_story_layout);
        ActivityUtils.addActivity(this);
        //设置下载的类型
        SharedPreUtil.putString(PushApplication.context, "downLoadType", "1");
        //返回箭头
        search_back_relativelayout = (RelativeLayout) findViewById(R.id.search_back_relativelayout);

        // The fragment order here must match the tab order below, because indexes are passed
        // directly between pager and tabs.
        list = new ArrayList<Fragment>();
        list.add(new StoryFragment());
        list.add(new EnglishFragment());
        list.add(new MusicFragment());
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab, because it binds the host to the fragment manager and the
        // tabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        vp = (ViewPager) findViewById(R.id.vp_content);
        // Pages come from the fragment list built above. FragmentTabHost also creates its own
        // fragment of each class inside tabcontent.
        vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int arg0) {

                return list.get(arg0);
            }

            @Override
            public int getCount() {

                return list.size();
            }
        });

        View view1 = View.inflate(this, R.layout.tab1_fragment, null);
        View view2 = View.inflate(this, R.layout.tab2_fragment, null);
        View view3 = View.inflate(this, R.layout.tab3_fragment, null);

        // The tags "1" to "3" only name the tabs; switching between tab and page always uses the
        // index.
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(view1), StoryFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator(view2), EnglishFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator(view3), MusicFragment.class, null);

        vp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // Returning false leaves touch handling to the pager, so swiping still works.
                return false;
            }
        });

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Selecting the tab fires the tab listener, which then asks the pager for the page
                // it already shows.
                tabHost.setCurrentTab(arg0);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // The tab index becomes the pager index, with smooth scrolling.
                int tabIndex = tabHost.getCurrentTab();

                vp.setCurrentItem(tabIndex, true);
            }
        });
        setOnClick();

    }

    public void setOnClick() {
        search_back_relativelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so any other id does nothing.
        switch (v.getId()) {
            case R.id.search_back_relativelayout:
                finish();
                break;
            default:
                break;
        }

    }

}
