/*
 * Shows a shared midou item from intent extras: its picture and title, plus the publisher's
 * nickname and avatar, loaded through the shared ImageLoader. All values are read in onCreate,
 * then initView binds the views and initData fills them, so that order must hold. The back area
 * and the look button both simply close the screen.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Public.ActivityUtils;

public class MIdouToDelActivity extends Activity {
    /**
     * All five values come from intent extras; imageId holds the picture URI handed to
     * ImageLoader, not a resource id.
     */
    private String title,imageId,id,nick_name,avatar;
    private RelativeLayout back;
    private ImageView details_image;
    private TextView name;
    private TextView midou_name;
    private TextView look_person;
    private ImageView midou_pic;
    private Button look,send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midou_to_del);
        ActivityUtils.addActivity(this);
        Intent intent=getIntent();
        title=intent.getStringExtra("title");//米兜title
        imageId=intent.getStringExtra("imageId");//米兜图片信息
        id=intent.getStringExtra("id");//米兜id
        nick_name=intent.getStringExtra("nick_name");//米兜发布者姓名
        avatar=intent.getStringExtra("avatar");//米兜发布者头像
        initView();
        initData();
    }
    /**
     * Must run after initView, since it writes into, and attaches listeners to, the views bound
     * there.
     */
    private void initData() {
        ImageLoader.getInstance().displayImage(imageId,midou_pic);//图片显示（详细内容）
        midou_name.setText(title);//显示米兜标题
        name.setText(nick_name);//显示用户名称
        ImageLoader.getInstance().displayImage(avatar, details_image);//显示用户头像
      //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击查看，关闭页面
        look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        //点击发送
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initView() {
        back=(RelativeLayout)findViewById(R.id.midou_details_back_relativelayout);
        details_image=(ImageView)findViewById(R.id.midou_details_image);
        midou_name=(TextView)findViewById(R.id.midou_name);
        look_person=(TextView)findViewById(R.id.look_person);
        midou_pic=(ImageView)findViewById(R.id.midou_pic);
        name=(TextView)findViewById(R.id.name);
        look=(Button)findViewById(R.id.look);
        send=(Button)findViewById(R.id.send);
    }
}
