/*
 * Menu screen whose back control finishes it and whose other entry opens SelectPerActivity,
 * forwarding the "deviceId" extra this screen was started with.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

public class MidouPermissions extends Activity implements View.OnClickListener {

    private RelativeLayout rl_permissions_back;
    private RelativeLayout midouJuris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_permissions);
        ActivityUtils.addActivity(this);
        initView();
    }

    private void initView() {
        rl_permissions_back = (RelativeLayout) findViewById(R.id.rl_permissions_back);
        midouJuris = (RelativeLayout) findViewById(R.id.midou_Jurisdiction);
        rl_permissions_back.setOnClickListener(this);
        midouJuris.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_permissions_back:
                finish();
                break;
            case R.id.midou_Jurisdiction:
                // Read from the launching intent at click time; an absent extra is passed on as
                // null.
                String deviceId = this.getIntent().getStringExtra("deviceId");
                Intent intent = new Intent(this, SelectPerActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                break;
        }
    }
}
