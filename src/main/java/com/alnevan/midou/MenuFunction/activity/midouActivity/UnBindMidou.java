/*
 * Screen that only shows the unbindmidou layout; it sets no listeners and holds no state.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.os.Bundle;

import com.example.midou.R;

public class UnBindMidou extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbindmidou);
	}

}
