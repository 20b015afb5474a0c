/*
 * Shows one step of a network setup screen. The back row finishes it, and next(View) starts
 * MidouNerworkNext2. Each instance registers with ActivityUtils and stores itself in a static
 * field while it is alive.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

public class MidouNerworkNext extends Activity implements View.OnClickListener{
	static Activity ActivityB;
	private RelativeLayout rl_network_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.midou_network_next);
		ActivityUtils.addActivity(this);
		// The static field holds the most recently created instance while it is alive, so it can be
		// reached from outside.
		ActivityB=this;
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clears the field only if it still points at this instance, so destroying an older
		// instance keeps a newer one reachable.
		if (ActivityB == this) {
			ActivityB = null;
		}
		super.onDestroy();
	}

	private void initView(){
		rl_network_back=(RelativeLayout) findViewById(R.id.rl_network_back);
		rl_network_back.setOnClickListener(this);
	}
	public void next(View v){
		// The application context is used to build the intent for the next step.
		Intent inent=new Intent(getApplicationContext(),MidouNerworkNext2.class);
		startActivity(inent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.rl_network_back:
				finish();
				break;
			default:
				break;
		}

	}
}
