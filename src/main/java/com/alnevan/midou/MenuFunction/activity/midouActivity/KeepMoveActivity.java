/*
 * Screen where a photo can be picked and previewed and SelectChannel can be opened. onCreate
 * starts a background thread that fills the static albumList, then wires the click handlers. The
 * photo button opens the system image picker only when that list is non-empty, otherwise it shows
 * a toast. onActivityResult shows a reduced copy of the picked image with a delete control, and
 * delete restores the empty state.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.chatmessage.AlbumHelper;
import com.alnevan.midou.MenuFunction.activity.selectPic.ImageBucket;
import com.alnevan.midou.untils.ImageTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class KeepMoveActivity extends Activity implements View.OnClickListener{

	private AlbumHelper albumHelper = null;	
	/**
	 * Static, so it survives across instances of this activity; it is written by the loader thread
	 * and read on the UI thread in onClick.
	 */
	private static List<ImageBucket> albumList = null;
	
	private FrameLayout fl_keepmoving_addphoto;
	private FrameLayout fl_keepmoving_addvoice;
	private ImageView iv_keepmoving_addphoto;
	private TextView tv_keepmoving_cancel;
	private TextView tv_keepmoving_save;
	private TextView tv_keepmoving_addfont;
	
	private ImageView iv_keepmoving_delete;
	
	//从相册中选择图片的请求码
	private static final int PHOTO_WITH_DATA=18;	
	
	private Intent intent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myvoice_keepmoving);
		ActivityUtils.addActivity(this);
		// Started before init so the album scan runs while the views are wired; the photo button
		// checks its result later.
		initAlbumData();
		init();
	}
	
	private void init(){
		tv_keepmoving_cancel = (TextView) findViewById(R.id.tv_keepmoving_cancel);
		tv_keepmoving_save = (TextView) findViewById(R.id.tv_keepmoving_save);
		tv_keepmoving_cancel.setOnClickListener(this);
		tv_keepmoving_save.setOnClickListener(this);
		fl_keepmoving_addvoice = (FrameLayout) findViewById(R.id.fl_keepmoving_addvoice);
		fl_keepmoving_addvoice.setOnClickListener(this);
		fl_keepmoving_addphoto = (FrameLayout) findViewById(R.id.fl_keepmoving_addphoto);
		fl_keepmoving_addphoto.setOnClickListener(this);
		iv_keepmoving_addphoto = (ImageView) findViewById(R.id.iv_keepmoving_addphoto);
		tv_keepmoving_addfont = (TextView) findViewById(R.id.tv_keepmoving_addfont);
		
		iv_keepmoving_delete = (ImageView) findViewById(R.id.iv_keepmoving_delete);
		iv_keepmoving_delete.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_keepmoving_cancel:
			finish();
			break;
		case R.id.fl_keepmoving_addvoice:
			
			// Opens SelectChannel as a plain launch; no result comes back to this screen.
			intent=new Intent(getApplicationContext(), SelectChannel.class);
			startActivity(intent);
			
			break;
		case R.id.fl_keepmoving_addphoto:
			// 相册数据在后台线程加载，可能尚未就绪
			if(albumList==null||albumList.size()<1){
				Toast.makeText(getApplicationContext(), "相册中没有图片",Toast.LENGTH_LONG).show();
			}else{
				Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
				intent1.setType("image/*");
				startActivityForResult(intent1, PHOTO_WITH_DATA);
			}
			break;
		case R.id.iv_keepmoving_delete:
			// Removes the picked photo and shows the hint again.
			iv_keepmoving_addphoto.setImageDrawable(null);
			iv_keepmoving_addphoto.setVisibility(View.VISIBLE);
			fl_keepmoving_addphoto.setVisibility(View.VISIBLE);
			iv_keepmoving_delete.setVisibility(View.GONE);
			tv_keepmoving_addfont.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, or any result other than RESULT_OK, leave the screen unchanged.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case PHOTO_WITH_DATA:
				ContentResolver resolver = getContentResolver();  
				Uri originalUri = data.getData();
				Bitmap photo;
				try {
					photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						
					 if(photo!=null){
						 // Asks ImageTools.zoomBitmap for a fifth of each side, e.g. 4000x3000
						 // asks for 800x600; the full-size bitmap is then recycled and only the
						 // returned one is shown.
						 Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth()/5, photo.getHeight()/5);
                         photo.recycle();
                         
                         // Hides the add hint and shows the delete control, the reverse of the
                         // delete branch in onClick.
                         tv_keepmoving_addfont.setVisibility(View.GONE);
                         iv_keepmoving_delete.setVisibility(View.VISIBLE);
                         iv_keepmoving_addphoto.setImageBitmap(smallBitmap);
					 }
					
					} catch (FileNotFoundException e) {
					// A missing or unreadable image is only logged; the previous preview stays.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
	
	
	/** 
    * 初始化相册数据 
    */  
   private void initAlbumData() {
	   
	   new Thread(new Runnable() {
		
		@Override
		public void run() {
			// Runs off the UI thread; onClick's null check covers the time before albumList is
			// assigned.
			albumHelper = AlbumHelper.getHelper(getApplicationContext());
		       albumList = albumHelper.getImagesBucketList(false);
		}
	}).start();
      
  }
	
}
