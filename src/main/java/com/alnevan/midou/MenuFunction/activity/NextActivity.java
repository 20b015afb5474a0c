/*
 * Displays the next_layout screen; onCreate only calls super and inflates that layout, and no
 * views, listeners or data are set up here.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.example.midou.R;
import com.alnevan.midou.view.TouchImageView;

public class NextActivity extends FragmentActivity {
    TouchImageView img;
    Button jiequ;
    Button wenjian;
    String image;
    String user_id;
    Bitmap bitmap;
    Bitmap bmp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_layout);
    }
}
