/*
 * Builds the rows of a feed list in which each entry shows an avatar, a title, a time, a
 * description, and either a picture layout or a video cover. Every size in getView comes from the
 * screen width captured once in the constructor: pictures become a square, a two-column grid or a
 * three-column grid, and videos become a square or a one-third-height cover. Each row's menu
 * button opens one of two action sheets, chosen by whether the entry's user id matches the stored
 * own id. These sheets lead to report, share, share-more and delete flows, which post requests
 * through the HttpManager2 subclasses at the bottom. A successful delete removes the entry from
 * the shared list and refreshes the adapter.
 */
package com.alnevan.midou.MenuFunction.adapter.midouCircleAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.ImagePagerActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.ReportMIdouCircleActiviyt;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.VideoWebViewActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.TimeUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.iosdialog.ActionSheetDialogIOS;
import com.alnevan.midou.view.iosdialog.BaseAnimatorSet;
import com.alnevan.midou.view.iosdialog.BounceTopEnter;
import com.alnevan.midou.view.iosdialog.OnOperItemClickL;
import com.alnevan.midou.view.iosdialog.ShareTopDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list is held by reference, not copied, so DeleteMyVoicesInterface removing an entry also
 * changes the caller's list.
 */
public class MiDouCircleAdapter extends BaseAdapter {
	/**
	 * Filled once in the constructor; every row, grid and cell size uses its widthPixels, so a
	 * later change in screen width is not picked up.
	 */
	private final DisplayMetrics metric;
	Context context;
	List<MiDouCircleData> mLists ;
	String userId;
	Activity mActivity;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	// IWXAPI 是第三方app和微信通信的openApi接口
    public static IWXAPI api ;
  	BaseAnimatorSet bas_in;
  	
  	private AlertDialog dlg;
  	
  	/**
  	 * Shared by every picture view: it shows no_bg while loading, caches in memory and on disk,
  	 * and decodes as RGB_565 (16 bits per pixel, no alpha), which halves the memory of ARGB_8888.
  	 */
  	DisplayImageOptions round_options = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.no_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
	/**
	 * mactivity must be non-null, because its window manager supplies the screen metrics and it
	 * creates the WeChat API object.
	 */
	public MiDouCircleAdapter(Context mcontext, Activity mactivity,List<MiDouCircleData> mList,String mUserId){
		this.context = mcontext;
		this.mLists = mList;
		this.userId = mUserId;
		this.mActivity = mactivity;
		metric = new DisplayMetrics(); //屏幕的宽高大小
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		// api is static, so each new adapter replaces the object that the share dialogs in every
		// instance use; the last constructor called wins.
		api = WXAPIFactory.createWXAPI(mActivity, APP_ID,
				true);
		api.registerApp(APP_ID);
	}
	
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when DeleteMyVoicesInterface removes an entry.
		return position;
	}

	/**
	 * Binds one row, reusing convertView and its tagged ViewHolder when the list recycles a row.
	 * Because views are recycled, each layout branch below sets the visibility of the sub-views it
	 * depends on rather than assuming a fresh layout.
	 */
	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row is inflated with no parent, and its looked-up children are stored in the tag
		// so a recycled row skips the findViewById calls.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.midou_circle_list_item, null) ;
			
			viewHolder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			viewHolder.down = (ImageView)convertView.findViewById(R.id.down);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
			viewHolder.remark = (TextView)convertView.findViewById(R.id.remark);
			viewHolder.create_time = (TextView)convertView.findViewById(R.id.create_time);
			viewHolder.description = (TextView)convertView.findViewById(R.id.description);
			viewHolder.pic_gridviewl = (GridView)convertView.findViewById(R.id.pic_gridview);
			viewHolder.video_play = (ImageView)convertView.findViewById(R.id.video_play);
			
			viewHolder.more_video_pic = (ImageView)convertView.findViewById(R.id.more_video_pic);
			viewHolder.big_one = (RelativeLayout)convertView.findViewById(R.id.big_one);
			viewHolder.video_context = (RelativeLayout)convertView.findViewById(R.id.video_context);
			viewHolder.rl_content = (RelativeLayout)convertView.findViewById(R.id.rl_content);
		
			viewHolder.ll_par = (LinearLayout)convertView.findViewById(R.id.ll_par);
			viewHolder.video_play2 = (ImageView)convertView.findViewById(R.id.video_play2);
			viewHolder.img2 = (ImageView)convertView.findViewById(R.id.img2);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The listeners below capture this entry and its values as finals, so a click acts on the
		// entry bound when the listener was set.
		final MiDouCircleData miDouCircleData = mLists.get(position);
		
		miDouCircleData.getId();
		miDouCircleData.getUser_id();
		final String shareUrl = miDouCircleData.getShareUrl();
		// picImg holds objects that each carry a "url" key; the layout and click handlers read
		// only that key.
		final JSONArray picImg = miDouCircleData.getPicImg();
		final int type = miDouCircleData.getType();
		// Only picture entries react: the pager gets a one-element array with the first url.
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 0){
					List<String> photos = new ArrayList<String>();
					try {
						photos.add(picImg.getJSONObject(0).getString("url"));
						Intent intent = new Intent(context,
								ImagePagerActivity.class);
						String[] characters = photos
								.toArray(new String[(photos.size())]);
						intent.putExtra(
								"image_urls",
								characters);
						intent.putExtra(
								"image_index", 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}
		});
		// The inner position is the tapped cell, not the row. The url list is built in reverse
		// order, the same order MorePic shows, so that index matches the cell the user tapped.
		viewHolder.pic_gridviewl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				List<String> photos = new ArrayList<String>();
				try {
					for(int i=picImg.length()-1;i>=0;i--){
						photos.add(picImg.getJSONObject(i).getString("url"));
					}
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					String[] characters = photos
							.toArray(new String[(photos.size())]);
					intent.putExtra(
							"image_urls",
							characters);
					intent.putExtra(
							"image_index",position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// Passing 0 for both animations turns off the activity transition when the
					// pager opens.
					mActivity.overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});
		
		// Type 0 shows pictures, and any other type shows a video cover. For pictures, counts 1, 2
		// and 4 use a full-width image or two columns, and 3 and 5 to 9 use three columns.
		if(type == 0){	//显示图片
			viewHolder.video_play.setVisibility(View.GONE);
			try {
				// One picture is shown as a square the width of the screen; for example, a
				// 1080-pixel width gives a 1080 by 1080 image.
				if(picImg.length() == 1){
					viewHolder.rl_content.setVisibility(View.GONE);
					viewHolder.pic_gridviewl.setVisibility(View.GONE);
					viewHolder.video_context.setVisibility(View.GONE);
					viewHolder.img.setVisibility(View.VISIBLE);
					
					viewHolder.more_video_pic.setVisibility(View.GONE);
					viewHolder.pic_gridviewl.setVisibility(View.GONE);
					viewHolder.video_context.setVisibility(View.GONE);
					String urlReal = picImg.getJSONObject(0).getString("url");
					ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
					int widthPixels = metric.widthPixels;
					params.height = widthPixels;
					params.width = widthPixels;
					LogUtil.d(PushApplication.context, "一张的时候屏幕的宽度："+widthPixels);
					viewHolder.img.setLayoutParams(params);
					
					//第一个参数是图片的路径，第二个是要用来显示图片的imageview，第三个是显示图片的属性
					ImageLoader.getInstance().displayImage(urlReal, viewHolder.img, round_options);
				}else if(picImg.length() == 2 || picImg.length() == 4){
						
					viewHolder.rl_content.setVisibility(View.VISIBLE);
					viewHolder.img2.setVisibility(View.GONE);
					viewHolder.pic_gridviewl.setVisibility(View.VISIBLE);
					viewHolder.big_one.setVisibility(View.VISIBLE);
					viewHolder.video_context.setVisibility(View.GONE);
					viewHolder.img.setVisibility(View.GONE);
					
					// Urls are added last to first, so the grid shows the picture array in
					// reverse.
					List<String> mylist = new ArrayList<String>();
					for(int i=picImg.length()-1;i>=0;i--){
						String moreUrlReal = picImg.getJSONObject(i).getString("url");
						mylist.add(moreUrlReal);
					}
					ViewGroup.LayoutParams params = viewHolder.pic_gridviewl.getLayoutParams();
					ViewGroup.LayoutParams params2 = viewHolder.rl_content.getLayoutParams();
					int widthPixels = metric.widthPixels;
					// Two pictures fill one row of half-width cells, so the height is width/2
					// (1080 gives 540); four pictures fill two rows, so the height is the full
					// width.
					if(picImg.length() == 2){
						params.height = widthPixels/2;
						params2.height = widthPixels/2;
						}
					else if(picImg.length() == 4){
						params.height = widthPixels;
						params2.height = widthPixels;
					}	
					params.width = widthPixels;
					viewHolder.pic_gridviewl.setLayoutParams(params);
					// The column count must match the Num passed to MorePic, which sizes each cell
					// as width/Num.
					viewHolder.pic_gridviewl.setNumColumns(2);
					viewHolder.pic_gridviewl.setLayoutParams(params);
					MorePic myMorepicPicAdapter = new MorePic(mylist,viewHolder.pic_gridviewl,widthPixels,2);
					viewHolder.pic_gridviewl.setAdapter(myMorepicPicAdapter);
				}else if(picImg.length() == 3 || picImg.length() == 5 || picImg.length() == 6 || picImg.length() == 9 || picImg.length() == 7 || picImg.length() == 8){
					viewHolder.rl_content.setVisibility(View.VISIBLE);
					viewHolder.big_one.setVisibility(View.VISIBLE);
					viewHolder.pic_gridviewl.setVisibility(View.VISIBLE);
					viewHolder.video_context.setVisibility(View.GONE);
					viewHolder.img.setVisibility(View.GONE);
					viewHolder.img2.setVisibility(View.GONE);
					ViewGroup.LayoutParams params2 = viewHolder.rl_content.getLayoutParams();
					
					ViewGroup.LayoutParams params = viewHolder.pic_gridviewl.getLayoutParams();
					int widthPixels = metric.widthPixels;
					if(picImg.length() == 5 || picImg.length() == 6){
						// Integer division happens before the multiply: a width of 1000 gives
						// 1000/3*2 = 666, not 667, and 1080 gives 720.
						params.height = widthPixels/3*2;
						params2.height = widthPixels/3*2;
						}
					else if(picImg.length() == 3){
						params.height = widthPixels/3;
						params2.height = widthPixels/3;
					}else if(picImg.length() == 7 || picImg.length() == 8 || picImg.length() == 9 ){
						params.height = widthPixels;
						params2.height = widthPixels;
					}
					
					List<String> mylist = new ArrayList<String>();
					for(int i=picImg.length()-1;i>=0;i--){
						String moreUrlReal = picImg.getJSONObject(i).getString("url");
						mylist.add(moreUrlReal);
					}
					params.width = widthPixels;
					viewHolder.pic_gridviewl.setLayoutParams(params);
					viewHolder.pic_gridviewl.setNumColumns(3);
					viewHolder.pic_gridviewl.setLayoutParams(params);
					MorePic myMorepicPicAdapter = new MorePic(mylist,viewHolder.pic_gridviewl,widthPixels,3);
					viewHolder.pic_gridviewl.setAdapter(myMorepicPicAdapter);
				}else{
					// Any other count (0, or more than 9) hides the single image and the grid
					// container, so the row shows only text.
					viewHolder.img.setVisibility(View.GONE);
					viewHolder.rl_content.setVisibility(View.GONE);
					viewHolder.video_context.setVisibility(View.GONE);
				}
			} catch (Exception e){
				e.getStackTrace();
			}
		}else{	//显示视频
			// A non-zero type is a video entry, and picImg supplies its cover images.
			viewHolder.video_play.setVisibility(View.VISIBLE);
			// One cover is drawn in img2 as a full-width square, and the separate multi-cover
			// container is hidden.
			if(picImg.length() == 1){
				try {
					viewHolder.img2.setVisibility(View.VISIBLE);
					viewHolder.rl_content.setVisibility(View.VISIBLE);
					viewHolder.video_play.setVisibility(View.VISIBLE);
					viewHolder.video_context.setVisibility(View.GONE);
					viewHolder.big_one.setVisibility(View.GONE);
					viewHolder.img.setVisibility(View.GONE);
					viewHolder.pic_gridviewl.setVisibility(View.GONE);
					viewHolder.video_context.setVisibility(View.GONE);
					viewHolder.video_play2.setVisibility(View.GONE);
					
					ViewGroup.LayoutParams params = viewHolder.img2.getLayoutParams();
					ViewGroup.LayoutParams params2 = viewHolder.rl_content.getLayoutParams();
					int widthPixels = metric.widthPixels;
					params.height = widthPixels;
					params.width = widthPixels;
					params2.height = widthPixels;
					viewHolder.rl_content.setLayoutParams(params2);
					
					params2.width = widthPixels;
					viewHolder.img2.setLayoutParams(params);
					
					String urlReal = picImg.getJSONObject(0).getString("url");
					ImageLoader.getInstance().displayImage(urlReal, viewHolder.img2, round_options);
				} catch (Exception e) {
					e.getMessage();
				}
			}else if(picImg.length() > 1){
				// With more than one cover, only the first url is shown, full width and square, in
				// the video_context container with its own play button.
				try {
					viewHolder.video_context.setVisibility(View.VISIBLE);
					viewHolder.video_play2.setVisibility(View.VISIBLE);
					viewHolder.more_video_pic.setVisibility(View.VISIBLE);
					
					viewHolder.video_play.setVisibility(View.GONE);
					viewHolder.rl_content.setVisibility(View.GONE);
					viewHolder.big_one.setVisibility(View.GONE);
					viewHolder.img.setVisibility(View.GONE);
					viewHolder.pic_gridviewl.setVisibility(View.GONE);
					
					String urlReal = picImg.getJSONObject(0).getString("url");
					
					ViewGroup.LayoutParams params = viewHolder.more_video_pic.getLayoutParams();
					ViewGroup.LayoutParams params2 = viewHolder.video_context.getLayoutParams();
					int widthPixels = metric.widthPixels;
					params2.height = widthPixels;
					params2.width = widthPixels;
					params.height = widthPixels;
					params.width = widthPixels;
					viewHolder.video_context.setLayoutParams(params2);
					
					// The tag records which url this recycled view was asked to show before the
					// load starts.
					viewHolder.more_video_pic.setTag(urlReal);
					if(viewHolder.more_video_pic.getTag() != null && viewHolder.more_video_pic.getTag().equals(urlReal)){
						ImageLoader.getInstance().displayImage(urlReal, viewHolder.more_video_pic, round_options);
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}else{
				// With no cover, img2 shows the bundled video_no_pic drawable at one-third of the
				// screen height (1080 gives 360).
				viewHolder.img2.setVisibility(View.VISIBLE);
				viewHolder.rl_content.setVisibility(View.VISIBLE);
				viewHolder.video_play.setVisibility(View.VISIBLE);
				viewHolder.video_context.setVisibility(View.GONE);
				viewHolder.big_one.setVisibility(View.GONE);
				viewHolder.img.setVisibility(View.GONE);
				viewHolder.pic_gridviewl.setVisibility(View.GONE);
				viewHolder.video_context.setVisibility(View.GONE);
				viewHolder.video_play2.setVisibility(View.GONE);
				
				ViewGroup.LayoutParams params = viewHolder.img2.getLayoutParams();
				ViewGroup.LayoutParams params2 = viewHolder.rl_content.getLayoutParams();
				int widthPixels = metric.widthPixels;
				params.height = widthPixels/3;
				params.width = widthPixels;
				params2.height = widthPixels/3;
					viewHolder.rl_content.setLayoutParams(params2);
					
				params2.width = widthPixels;
				viewHolder.img2.setLayoutParams(params);
				viewHolder.img2.setImageResource(R.drawable.video_no_pic);
			}
		}
		
		// The avatar loads with the shared fade-in options rather than round_options.
		ImageLoader.getInstance().displayImage(mLists.get(position).getAvatar(),viewHolder.avatar, ImageLoaderOptions.fadein_options);
		
		final ViewHolder holder = viewHolder;
		// A null or empty description shows the fixed placeholder text; otherwise the entry's
		// description is shown.
		String des = mLists.get(position).description;
		if(des != null){
			if(des.length() == 0){
				viewHolder.description.setText("还没有留言呦");
			}else{
				viewHolder.description.setText(mLists.get(position).description);
			}
		}else{
			viewHolder.description.setText("还没有留言呦");
		}
		viewHolder.remark.setText(mLists.get(position).remark);
		viewHolder.create_time.setText(TimeUtil.getChatTime(Integer.valueOf(mLists.get(position).create_time)));
		// The menu button picks the owner sheet or the other-user sheet by comparing the entry's
		// user id with the stored USER_ID.
		viewHolder.down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miDouCircleData.getType();
				String user_id = miDouCircleData.getUser_id();
				// If no id is stored, the default is null, equals returns false and the other-user
				// sheet appears.
				String ownId = SharedPreUtil.getString(PushApplication.context,
						CommonUtil.USER_ID, null);
				final MiDouCircleData data = mLists.get(position);
				if(user_id.equals(ownId)){
					// holder.description is passed so a share-more action can reuse the text the
					// row shows, placeholder included.
					ActionSheetDialogMe(data,position,holder.description);
				}else{
					ActionSheetDialog(position,holder.description);					
				}
			}
		});

		// The row area and the play button both open the entry's share url in VideoWebViewActivity
		// under the "webUrl" key.
		viewHolder.ll_par.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(context,VideoWebViewActivity.class);
				intent.putExtra("webUrl", shareUrl);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		viewHolder.video_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(context,VideoWebViewActivity.class);
				intent.putExtra("webUrl", shareUrl);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * The action sheets assign a new BounceTopEnter here, replacing whatever was set through this
	 * method.
	 */
	public void setBasIn(BaseAnimatorSet bas_in) {
		this.bas_in = bas_in;
	}
	/**
	 * Other-user menu: item 0 reports, item 1 reshares into the user's own circle, and item 2
	 * opens the external share dialog.
	 */
	private void ActionSheetDialog(final int mposition,final TextView textView) {
		final String[] stringItems = {"举报此信息", "分享到咪豆圈", "分享到更多" };
		final ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(context,  stringItems, null);
		dialog.title("操作").titleTextSize_SP(14.5f).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Values are read from mLists at click time, so they reflect the list as it stands
				// when the user picks an item.
				final String id2 = mLists.get(mposition).getId();
				final String shareurl =mLists.get(mposition).getShareUrl();
				String remark = mLists.get(mposition).getRemark();
				mLists.get(mposition).getDescription();
				if(position == 0){
					Intent intent = new Intent(context,  ReportMIdouCircleActiviyt.class);
					intent.putExtra("id", id2);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else if(position == 1){
					// id2 must be decimal digits, because Integer.valueOf parses it before the
					// confirmation dialog opens.
					ShareToMIdouCircle(Integer.valueOf(id2));
				}else if(position == 2){			
					bas_in = new BounceTopEnter();
					// Besides the url and the title, the external share uses the trimmed text in
					// the row's description view.
					ShareTopDialog dialogs = new ShareTopDialog(context,mActivity,api ,shareurl,remark,textView.getText().toString().trim());
					dialogs.showAnim(new com.alnevan.midou.MenuFunction.activity.chatActivity.BaseAnimatorSet() {
						public void setAnimation(View view) {

						}
					}).show();
			
				}else if(position == 3){
					   //收藏的接口
					MakeLoadingDialog.ShowDialog(mActivity, "正在收藏，请稍等...");
					Map<String,Object> mParams = new HashMap<>();
					new Collection().sendHttpUtilsPost(PushApplication.context, URLData.MIDOU_CIRCLE_COLLECTION+id2, mParams);
				}
				// The sheet is dismissed after any choice, including indexes with no branch.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds a confirmation dialog from the shared shrew_exit_dialog layout; it must be shown
	 * before its window content can be set.
	 */
	private void ShareToMIdouCircle(final int id) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.shrew_exit_dialog);
		
	    Button ok = (Button)  window.findViewById(R.id.btn_ok);
	    TextView tv_title = (TextView)  window.findViewById(R.id.tv_title);
	    
	    TextView content = (TextView)	window.findViewById(R.id.content);
	    content.setText("将会分享这条留声消息到你的咪豆圈，你的好友也能看到此条消息，是否分享？");
	    tv_title.setText("分享留声");
	    // btn_ok only closes this dialog; the request is sent from btn_cancel below.
	    ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	    Button cancel = (Button) window.findViewById(R.id.btn_cancel);
	    // Shows a loading dialog and posts the numeric id as the "id" parameter; ShareToMycircle
	    // closes the loading dialog when a response or a failure arrives.
	    cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MakeLoadingDialog.ShowDialog(mActivity, "正在分享，请稍等...");
				Map<String,Object> mParams = new HashMap<>();
				mParams.put("id", id);
				new ShareToMycircle().sendHttpUtilsPost(PushApplication.context, URLData.MIDOUCIRCLESHARE, mParams);
				dlg.cancel();
			}
		});
	}
	/**
	 * Owner menu: item 0 asks to confirm deleting the entry, and item 1 opens the same external
	 * share dialog, using the data object passed in.
	 */
	private void ActionSheetDialogMe(final MiDouCircleData data,int position,final TextView textView) {
		final String[] stringItems = {"删除我的留声分享","分享到更多"};
		final ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(context,  stringItems, null);
		dialog.title("操作").titleTextSize_SP(14.5f).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					showExitGameAlert(data);
			   } else if(position == 1){
				    bas_in = new BounceTopEnter();
			   		ShareTopDialog dialogs = new ShareTopDialog(context,mActivity,api ,data.getShareUrl(),data.getRemark() ,textView.getText().toString().trim());
			   		dialogs.showAnim(new com.alnevan.midou.MenuFunction.activity.chatActivity.BaseAnimatorSet() {
						public void setAnimation(View view) {

					}
				}).show();
			    }
				dialog.dismiss();
			}
		});
	}
	/**
	 * Uses the same layout and button roles as ShareToMIdouCircle: btn_ok closes it and btn_cancel
	 * performs the delete.
	 */
	private void showExitGameAlert(final MiDouCircleData data) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.shrew_exit_dialog);
		
	    Button ok = (Button)  window.findViewById(R.id.btn_ok);
	    TextView tv_title = (TextView)  window.findViewById(R.id.tv_title);
	    
	    TextView content = (TextView)	window.findViewById(R.id.content);
	    content.setText("删除此条留声信息，你将无法在咪豆圈里查看，确定删除？");
	    tv_title.setText("删除留声");
	    ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	    Button cancel = (Button) window.findViewById(R.id.btn_cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MakeLoadingDialog.ShowDialog(mActivity, "正在删除，请稍等...");
				String id = data.getId();
				LogUtil.d(PushApplication.context, "删除分享的ID："+id);
				// The id is appended to the DEL url and sent as a GET with no parameters; the
				// handler keeps the data object so it can remove that exact entry on success.
				new DeleteMyVoicesInterface(data).sendHttpUtilsGet(PushApplication.context, URLData.DEL+id, new HashMap<>());
				dlg.cancel();
			}
		});
	}
	
	/**
	 * Handles the delete response for one entry. Both callbacks close the loading dialog opened in
	 * showExitGameAlert.
	 */
	class DeleteMyVoicesInterface extends HttpManager2{
		private MiDouCircleData mdata;
		public  DeleteMyVoicesInterface(MiDouCircleData data){
			this.mdata = data;
		}
		@Override
		public void handlerUrlFailse(Context context) {
			Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_LONG).show();
			MakeLoadingDialog.dismisDialog(mActivity);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(mActivity);
			Log.d("dd", "删除我的留声的返回："+jsonObject);
			try {
				String code = jsonObject.getString("code");
				// code is read as text; "0" removes the entry and refreshes the list, while "401"
				// is matched as a string to force a fresh login.
				if(Integer.valueOf(code) == 0 ){
					ToastUtil.showToast(PushApplication.context, "删除成功");
					// Removal is by object, not by position, so it still finds the right entry
					// after other rows have been removed.
					mLists.remove(mdata);
					notifyDataSetChanged();
				}else if(code.equals("401")){
					// Clearing the stored user id and token means that ownership checks and
					// requests made after this have no login.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					// The login screen is started by its action string only when
					// LoginActivity.mActivity is null, and the flags are then set for the login
					// flow.
					if(LoginActivity.mActivity == null){
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						mActivity.startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					// All tracked activities are finished, whether or not login was started here.
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 
	/**
	 * Share-to-circle response handler: a toast appears only for code 0, and any other code just
	 * closes the loading dialog.
	 */
	class ShareToMycircle extends HttpManager2{
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		@Override
		public void handlerUrlSuccess(Context ctx, JSONObject jsonObj) {
			MakeLoadingDialog.dismisDialog(ctx);
			
			try {
				int code = jsonObj.getInt("code");
				if(code == 0){
					ToastUtil.showToast(PushApplication.context, "分享成功");
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			
		}
	} 
	/**
	 * Collection response handler: code 0 shows a success dialog and any other code shows the
	 * server's "msg"; each dialog gets dismiss(2000).
	 */
	class Collection extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(mActivity);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(mActivity);
			try {
				int code = jsonObject.getInt("code");
				if(code == 0){
					MyDialog dialog = new MyDialog(mActivity);
					dialog.show("收藏成功");
					dialog.dismiss(2000);
				}else{
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
					dialog.show(jsonObject.getString("msg"));
					dialog.dismiss(2000);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		
	}
	/**
	 * Shared by the row adapter and MorePic: rows fill the row fields, and grid cells fill only
	 * image and ll_iamge.
	 */
	class ViewHolder{
		ImageView avatar;
		ImageView img;
		TextView remark;
		TextView create_time;
		TextView description;
		GridView pic_gridviewl;
		ImageView down;
		ImageView video_play;
		RelativeLayout big_one;
		LinearLayout ll_par;
		RelativeLayout video_context,video_context1,video_context2;
		ImageView more_video_pic,video_play2;
		RelativeLayout rl_content;
		ImageView img2;
		ImageView image;
		LinearLayout ll_iamge;
	}
	/**
	 * Grid adapter for multi-picture rows; it shows myList in the order given, which getView has
	 * already reversed.
	 */
	class MorePic extends BaseAdapter{
		private List<String> myList;
		private GridView mGridView;
		int widthPixels,mNum;
		/**
		 * Num must equal the grid's column count, because each cell is sized as widthPixels/Num.
		 */
		public MorePic(List<String> list,GridView gridView, int widthPixels, int Num){
			this.myList = list;
			this.mGridView = gridView;
			this.widthPixels = widthPixels;
			this.mNum = Num;
		}
		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);//拿到手机屏幕的大小
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.grideview_pic_item, null);
				viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
				viewHolder.ll_iamge = (LinearLayout)convertView.findViewById(R.id.ll_iamge);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Each cell is a square of width/Num, for example 1080/3 = 360 or 1080/2 = 540, so the
			// rows add up to the grid heights set in getView.
			ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			params.width = widthPixels/mNum;
			params.height = widthPixels/mNum;
			viewHolder.image.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(myList.get(position), viewHolder.image, round_options);
			return convertView;
		}
	}
}
