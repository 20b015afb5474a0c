/*
 * Shows a channel list screen, registers it with ActivityUtils, and closes it when the back bar is
 * tapped. The list is put in multiple-choice mode.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

public class SelectChannel
        extends Activity
        implements View.OnClickListener {

    private RelativeLayout rl_midou_selectchannel_back;
    private ListView lv_selectchannel_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_selectchannel);
        ActivityUtils.addActivity(this);
        init();
    }

    private void init() {
        rl_midou_selectchannel_back = (RelativeLayout) findViewById(R.id.rl_midou_selectchannel_back);
        rl_midou_selectchannel_back.setOnClickListener(this);

        lv_selectchannel_item = (ListView) findViewById(R.id.lv_selectchannel_item);

        // Several rows can be checked at once.
        lv_selectchannel_item.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back bar is registered with this listener, so it is the only id handled here.
        switch (v.getId()) {
            case R.id.rl_midou_selectchannel_back:
                finish();
                break;
        }
    }
}
