/*
 * Shows a two-page guide overlay. Tapping next or the first page hides first_rel and shows
 * sec_rel. first_finish, next_finish, a tap on the second page and the back key each close the
 * guide with no transition animation.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.example.midou.R;

public class StoryGuidPagerActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature has to run before setContentView, which is why it comes first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题的栏
		setContentView(R.layout.activity_story_guid_pager);
		final RelativeLayout first_finish=(RelativeLayout) findViewById(R.id.first_finish);
		final RelativeLayout next=(RelativeLayout) findViewById(R.id.next);
		final RelativeLayout first_rel=(RelativeLayout) findViewById(R.id.first_rel);
		final RelativeLayout sec_rel=(RelativeLayout) findViewById(R.id.sec_rel);
		RelativeLayout next_finish=(RelativeLayout) findViewById(R.id.next_finish);
		
		first_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  finish();
              // Calling this with zeros right after finish turns off the exit animation. The same
              // pair is used on every close path.
              overridePendingTransition(0,0);
				
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				first_rel.setVisibility(View.GONE);
			    sec_rel.setVisibility(View.VISIBLE);
				
			}
		});
		next_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
                overridePendingTransition(0,0);
			}
		});
		first_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				first_rel.setVisibility(View.GONE);
			    sec_rel.setVisibility(View.VISIBLE);
			}
		});
		sec_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  finish();
              overridePendingTransition(0,0);
			}
		});

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,0);
	}
}
