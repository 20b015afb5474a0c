/*
 * Binds a list of the user's own posts (MiDouCircleData) to rows of a list view. For each row it
 * picks one of several media layouts from the post's type and its number of pictures. It also
 * wires each row to open a detail screen, a picture pager or a delete menu. getView sizes every
 * picture area from the screen width, which the constructor reads once, and posts with several
 * pictures and no voice get a nested MorePic grid adapter. Deleting goes from an action sheet to a
 * confirm dialog to a DeleteMyVoicesInterface GET request, whose success callback removes the post
 * from the adapter's list and refreshes the view. The list is held by reference, so removals act
 * on the caller's list object.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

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
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.ImagePagerActivity;
import com.alnevan.midou.MenuFunction.bean.midouCircle.MiDouCircleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.TimeUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.SoundWav.Dp2Px;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.iosdialog.ActionSheetDialogIOS;
import com.alnevan.midou.view.iosdialog.OnOperItemClickL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVoiceAdapter extends BaseAdapter{
	// 屏幕参数
    private final DisplayMetrics mMetric;
    private List<MiDouCircleData> list;
    private Activity mActivity;
    private Context mContext;

    private int observier;
    private int onservier2;
    private int onservier3;
	private int onservier4;
	private int onservier5;
	private int onservier6;
    /**
     * Index into image, advanced on every getView call and wrapped from 4 back to 0, so a row's
     * left strip colour depends on the order in which rows are bound, not on the row's position.
     */
    private int picId;
    /**
     * Five backgrounds cycled by picId; the wrap at 4 in getView relies on this array having
     * exactly five entries.
     */
    int[] image={R.drawable.color_one,R.drawable.color_two,R.drawable.color_three,R.drawable.color_four,R.drawable.color_five};

    /**
     * Shared by every picture load here: shows no_bg while loading, caches in memory and on disk,
     * and decodes as RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    DisplayImageOptions round_options =new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.no_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

	/**
	 * The activity must be non-null because it is used at once to read display metrics and later
	 * owns the dialogs; the context is used to inflate rows and start activities.
	 */
	public MyVoiceAdapter(List<MiDouCircleData> mList, Context context, Activity activity) {
		this.list=mList;
		this.mActivity=activity;
		this.mContext=context;
		mMetric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetric);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift once a post above is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = View.inflate(mContext, R.layout.midou_myvoice, null);
            // 获取view宽高  
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
            convertView.measure(w, h);  
            convertView.getMeasuredHeight();  
            convertView.getMeasuredWidth(); 

            holder.description=(TextView)convertView.findViewById(R.id.description);//留言内容
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);//发布时间
			holder.one_pic=(ImageView)convertView.findViewById(R.id.one_pic);//单张图片
			holder.more_pic_voice_image=(ImageView)convertView.findViewById(R.id.more_pic_voice_image);//多图加语音时，显示的第一张图
			holder.no_pic_voice=(ImageView)convertView.findViewById(R.id.no_pic_voice);//只有语音没有图片时，显示默认图
			holder.one_pic_voice_iamge=(ImageView)convertView.findViewById(R.id.one_pic_voice_iamge);//一张图加一段语音时，显示的图
			holder.one_pic_voice=(RelativeLayout)convertView.findViewById(R.id.one_pic_voice);//布局容器：一张图加语音
			holder.rl_no_voice_pic=(RelativeLayout)convertView.findViewById(R.id.rl_no_voice_pic);//布局容器：只有语音
			holder.more_voice_pic=(RelativeLayout)convertView.findViewById(R.id.more_voice_pic);//布局容器：多张图加语音
			holder.rl_one_iamge=(RelativeLayout)convertView.findViewById(R.id.rl_one_iamge);//布局容器：单张图片
			holder.ll_par=(LinearLayout)convertView.findViewById(R.id.ll_par);//父布局
			holder.more_pic_gridview=(GridView)convertView.findViewById(R.id.more_pic_gridview);//GridView : 多张图片
			holder.down=(RelativeLayout)convertView.findViewById(R.id.down);//操作按钮
			holder.parent_ll=(LinearLayout)convertView.findViewById(R.id.parent_ll);
			holder.bg=(RelativeLayout)convertView.findViewById(R.id.bg);
			holder.left_pic=(ImageView)convertView.findViewById(R.id.left_pic);
			holder.left_ll=(LinearLayout)convertView.findViewById(R.id.left_ll);

            convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final MiDouCircleData miDouCircleData = list.get(position);
		miDouCircleData.getShareUrl();
		// picImg must be non-null, because its length is read without a check in every branch;
		// voicearr may be null because the detail click checks it.
		final JSONArray picImg = miDouCircleData.getPicImg();
		final JSONArray voicearr =miDouCircleData.getVoiceList();
		final int type = miDouCircleData.getType();
		
		final String description = miDouCircleData.getDescription();
		
		
		final ViewHolder holder1 = holder;
		//操作菜单：删除我的留声
		holder.down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post object itself is handed on, and the delete later removes that object
				// from list rather than the item at this position.
				ActionSheetDialogMe(miDouCircleData, position, holder1.description);
			}
		});
		//打开详情页
		holder.ll_par.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the picture URLs in stored order; an entry without a "url" string is
				// skipped instead of aborting the click.
				ArrayList<String> photos= new ArrayList<String>();
				for(int i=0;i<picImg.length();i++){
					try{
						JSONObject pic = picImg.getJSONObject(i);
						String url = pic.getString("url");
						photos.add(url);
					}catch(Exception e){
						e.getStackTrace();
					}
				}
				ArrayList<String> voiceList = new ArrayList<String>();
				if(voicearr != null){
					for(int y=0;y<voicearr.length();y++){
						try{
							// The cast throws ClassCastException for a non-string entry, which the
							// catch swallows, so that voice is left out.
							String voice = (String) voicearr.get(y);
							voiceList.add(voice);
						}catch(Exception e){
							e.getStackTrace();
						}
					}
				}
				Intent intent = new Intent(mContext,VideoWebViewActivity2.class);
				intent.putExtra("webUrl", miDouCircleData.getShareUrl());
				intent.putExtra("desition",list.get(position).getDescription());
				intent.putExtra("id",list.get(position).getId()+"");
				intent.putStringArrayListExtra("photoList", photos);
				intent.putStringArrayListExtra("voiceList", voiceList);
				intent.putExtra("type", type+"");
				// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, since
				// starting an activity from a non-activity context without it throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}
		});
		//一张图
		holder.rl_one_iamge.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The single-picture container opens the pager only for posts without voice; for
				// other types a tap here does nothing.
				if(type == 0){
					List<String> photos= new ArrayList<String>();
					try{
						JSONObject pic = picImg.getJSONObject(0);
						photos.add(pic.getString("url"));
						Intent intent = new Intent(mContext, ImagePagerActivity.class);  
						String[] characters = photos.toArray(new String[photos.size()]);
						intent.putExtra("image_urls", characters);
						intent.putExtra("image_index", 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        mContext.startActivity(intent);
					}catch(Exception e){
						e.getStackTrace();
					}
				}	
			}
		});
		//多图：GridView
		holder.more_pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<String> photos= new ArrayList<String>();
				try{
					// Builds the URLs last to first, the same reversed order in which the MorePic
					// list is built, so the clicked cell's position indexes the same picture in
					// the pager. This position parameter shadows the row position. Example: with
					// three pictures the grid shows pictures 2, 1, 0, and tapping cell 0 opens the
					// pager at picture 2.
					for(int i=picImg.length()-1;i>=0;i--){
						JSONObject pic = picImg.getJSONObject(i);
						photos.add(pic.getString("url"));
					}
					Intent intent = new Intent(mContext, ImagePagerActivity.class); 
			        String[] characters = photos.toArray(new String[photos.size()]);
					intent.putExtra("image_urls", characters);
					intent.putExtra("image_index", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        mContext.startActivity(intent);
				}catch(Exception e){
					e.getStackTrace();
				}
			}
		});
		// With picId at 4 this row gets color_five and the next bound row starts again at
		// color_one.
		holder.left_ll.setBackgroundResource(image[picId]);
		if(picId==4){
			picId = 0;
		}
		else {
			picId++;
		}


		// An empty description shows placeholder text; a null description would throw here.
		if(description.length()==0){
			holder.description.setText("还没有留言呦");
		}else{
			holder.description.setText(miDouCircleData.description);
		}

		// create_time must be numeric text that fits in an int, otherwise Integer.valueOf throws
		// and the row fails to bind.
		holder.tv_time.setText(TimeUtil.getChatTime(Integer.valueOf(miDouCircleData.create_time)));
		final int widthPixels = mMetric.widthPixels;
		// Each branch sets the visibility of the containers it uses or hides, so a recycled row
		// that came from another layout does not keep a stale container showing.
		if(type==0){
		holder.one_pic_voice.setVisibility(View.GONE);
			holder.rl_no_voice_pic.setVisibility(View.GONE);
			holder.more_voice_pic.setVisibility(View.GONE);
			//单张图片
			if(picImg.length()==1){
				holder.rl_one_iamge.setVisibility(View.VISIBLE);
				holder.more_pic_gridview.setVisibility(View.GONE);
				ViewGroup.LayoutParams params2 = holder.one_pic.getLayoutParams();
                // The single picture is a square of the screen width minus the pixel value for 50
                // dp. For example, at 1080 px with 150 px for the margin, it is 930 by 930.
                int i = Dp2Px.dip2px(mContext,50);
                params2.width = widthPixels-i;
				params2.height = widthPixels-i;
				holder.one_pic.setLayoutParams(params2);
				try{
					JSONObject pic = picImg.getJSONObject(0);
					String url = pic.getString("url");
					ImageLoader.getInstance().displayImage(url, holder.one_pic,round_options);
				}catch(Exception e){
					e.getStackTrace();
				}
			}else if(picImg.length()==2||picImg.length()==4){ //两张图或者四张图
				holder.more_pic_gridview.setVisibility(View.VISIBLE);
				holder.rl_one_iamge.setVisibility(View.GONE);
				List<String> list = new ArrayList<String>();
				try{
					for(int i=picImg.length()-1;i>=0;i--){
						JSONObject pic = picImg.getJSONObject(i);
						String  url=pic.getString("url");
						list.add(url);
					}
                    // Two columns: two pictures fill one row, so the grid is half as tall as wide,
                    // and four fill two rows, making it square. With a 936 px grid, two pictures
                    // give a grid of 936 by 468.
                    int i = Dp2Px.dip2px(mContext,48);
                    holder.more_pic_gridview.setNumColumns(2);
                    ViewGroup.LayoutParams params = holder.more_pic_gridview.getLayoutParams();
					if(picImg.length()==2){
						params.width = widthPixels-i;
						params.height = (widthPixels-i)/2;
					}else if(picImg.length()==4){
						params.width = widthPixels-i;
						params.height = widthPixels-i;
					}
					holder.more_pic_gridview.setLayoutParams(params);
					// Each cell is half the grid width. For example, 936 / 2 = 468 px.
					MorePic adapter = new MorePic(list, holder.more_pic_gridview,widthPixels-i,2);
					holder.more_pic_gridview.setAdapter(adapter);  
				}catch(Exception e){
					e.getStackTrace();
				}
			}else if(picImg.length()==3||picImg.length()==5||picImg.length()==6||picImg.length()==9||picImg.length()==7||picImg.length()==8){
				holder.more_pic_gridview.setVisibility(View.VISIBLE);
				holder.rl_one_iamge.setVisibility(View.GONE);
				// Three columns, with the height counted in whole rows of (widthPixels-i)/3: one
				// row for 3 pictures, two for 5 or 6, three for 7 to 9. The division comes before
				// the multiply, so 936 px gives 312*2 = 624 for two rows. The width is not set
				// here, so the grid keeps its layout width.
				ViewGroup.LayoutParams params= holder.more_pic_gridview.getLayoutParams();
                int i = Dp2Px.dip2px(mContext,48);
				if(picImg.length()==5||picImg.length()==6){
					
					params.height = (widthPixels-i)/3*2;
				}else if(picImg.length()==3){
					params.height = (widthPixels-i)/3;
				}else if(picImg.length()==7||picImg.length()==8||picImg.length()==9){
					params.height = widthPixels-i;
				}
				List<String> list = new ArrayList<String>();
				try{
					for(int i1=picImg.length()-1;i1>=0;i1--){
						JSONObject pic = picImg.getJSONObject(i1);
						String url = pic.getString("url");
						list.add(url);
					}
					holder.more_pic_gridview.setNumColumns(3);
					holder.more_pic_gridview.setLayoutParams(params);
					MorePic adapter = new MorePic(list, holder.more_pic_gridview,widthPixels-i,3);
					holder.more_pic_gridview.setAdapter(adapter);  
				}catch(Exception e){
					e.getStackTrace();
				}	
			
			}else{
				// Zero pictures, or more than nine, show neither the single picture nor the grid
				// for a post without voice.
				holder.more_pic_gridview.setVisibility(View.GONE);
				holder.rl_one_iamge.setVisibility(View.GONE);
			}
		}else{//type!=0，带语音
			// Posts with voice never use the grid. One picture fills a square box, several show
			// only the first picture, and none shows a fixed default image.
			holder.rl_one_iamge.setVisibility(View.GONE);
			holder.more_pic_gridview.setVisibility(View.GONE);
			if(picImg.length()==1){//图片一张，加一段语音。
				int i = Dp2Px.dip2px(mContext,48);
				holder.rl_no_voice_pic.setVisibility(View.GONE);
				holder.one_pic_voice.setVisibility(View.VISIBLE);
				holder.more_voice_pic.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = holder.one_pic_voice_iamge.getLayoutParams();
				params.height = widthPixels-i;
				params.width = widthPixels-i;
				holder.one_pic_voice_iamge.setLayoutParams(params);
				try{
					JSONObject pic = picImg.getJSONObject(0);
					String url = pic.getString("url");
					ImageLoader.getInstance().displayImage(url, holder.one_pic_voice_iamge,round_options);
				}catch(Exception e){
					e.getStackTrace();
				}
				onservier4 =1;
			}
			else if(picImg.length()>1){//多图
				ViewGroup.LayoutParams params = holder.more_pic_voice_image.getLayoutParams();
				int i = Dp2Px.dip2px(mContext,48);
				params.height = widthPixels-i;
				params.width = widthPixels-i;
				holder.more_pic_voice_image.setLayoutParams(params);
				holder.more_voice_pic.setVisibility(View.VISIBLE);
				holder.rl_no_voice_pic.setVisibility(View.GONE);
				holder.one_pic_voice.setVisibility(View.GONE);

					try{
						JSONObject pic = picImg.getJSONObject(0);
						String url = pic.getString("url");
						ImageLoader.getInstance().displayImage(url, holder.more_pic_voice_image,round_options);
					}catch(Exception e){
						e.getStackTrace();
					}
			}else{//只有一段语音没有图片
				holder.one_pic_voice.setVisibility(View.GONE);
				holder.rl_no_voice_pic.setVisibility(View.VISIBLE);
				holder.more_voice_pic.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = holder.no_pic_voice.getLayoutParams();
			    int i = Dp2Px.dip2px(mContext,48);
                params.height = (widthPixels-i)/3;
                params.width = widthPixels-i;
                holder.no_pic_voice.setImageResource(R.drawable.video_no_pic);
				
			}
		}
		return convertView;
	}
	
	


	/**
	 * There is only one item, so the click handler does not check which was chosen; it dismisses
	 * the sheet and goes straight to the confirm dialog.
	 */
	private void ActionSheetDialogMe(final MiDouCircleData miDouCircleData, final int position, final TextView textView) {
		 final String[] stringItems = {"删除我的留声"};
		 final ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(mContext,
		                                 stringItems, null);
		 dialog.title("操作").titleTextSize_SP(14.5f).show();

		 dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,int position, long id) {
				dialog.dismiss();
				showExitGameAlert(miDouCircleData);
			}
		 });
	}
	
	 private void showExitGameAlert(final MiDouCircleData data) {
	        // show() comes before setContentView because AlertDialog builds its default layout
	        // when first shown; setting the content afterwards replaces it with shrew_exit_dialog.
	        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
	        dlg.show();
	        Window window = dlg.getWindow();

	        window.setContentView(R.layout.shrew_exit_dialog);
	        Button ok = (Button) window.findViewById(R.id.btn_ok);
	        TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
	        TextView tv_content=(TextView) window.findViewById(R.id.content);
	        tv_content.setText("删除此条留声信息，你将无法在咪豆圈里查看，确定删除？");
	        tv_title.setText("删除留声");
	        // btn_ok only closes the dialog; the delete request is sent from btn_cancel below.
	        ok.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {

	                dlg.cancel();
	            }
	        });

	        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
	        cancel.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	            	// The loading dialog opened here is closed by DeleteMyVoicesInterface in both
	            	// its success and failure callbacks. The post id is appended to the URL and an
	            	// empty parameter map is sent.
	            	MakeLoadingDialog.ShowDialog(mActivity, "正在删除，请稍等...");
	            	final String id=data.getId();
					LogUtil.d(PushApplication.context, "删除分享的ID："+id);
	            	new DeleteMyVoicesInterface(data).sendHttpUtilsGet(PushApplication.context, URLData.DEL_MY_VOICE+id,new HashMap<String, String>());
	            	dlg.cancel();
	            }
	        });

	    }


	/**
	 * Shared by both adapters: MyVoiceAdapter.getView fills the row fields and MorePic.getView
	 * fills image, ll_iamge and storyPlay, so in any one holder the other group stays null.
	 */
	class ViewHolder{
		TextView description;//留言内容
		TextView tv_time;//发布时间
		ImageView one_pic;//单张图片
		ImageView more_pic_voice_image;//多图加语音时，显示的第一张图
		ImageView no_pic_voice;//只有语音没有图片时，显示默认图
		ImageView one_pic_voice_iamge;//一张图加一段语音时，显示的图
		RelativeLayout one_pic_voice;//布局容器：一张图加语音
		RelativeLayout rl_no_voice_pic;//布局容器：只有语音
		RelativeLayout more_voice_pic;//布局容器：多张图加语音
		RelativeLayout rl_one_iamge;//布局容器：单张图片
		LinearLayout ll_par;//父布局
		GridView more_pic_gridview;//GridView : 多张图片
		RelativeLayout down;//操作按钮
		LinearLayout parent_ll;
		ImageView image;
		LinearLayout ll_iamge;
		ImageView storyPlay;
		RelativeLayout bg;
		ImageView left_pic;
		LinearLayout left_ll;
	}
	
	/**
	 * Grid adapter for picture URLs. Each cell is a square of widthPixels/mNum, where widthPixels
	 * is the grid width passed in, screen width minus margin, not the full screen width.
	 */
	class MorePic extends BaseAdapter{
		private List<String> myList;
		private GridView mGridView;
		int widthPixels;
		int mNum;
		public MorePic(List<String> list,GridView mview,int mwidthPixels,int num) {
			this.myList=list;
			this.mGridView=mview;
			this.widthPixels=mwidthPixels;
			this.mNum=num;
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
			ViewHolder viewHolder;
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grideview_pic_item,null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.ll_iamge = (LinearLayout) convertView.findViewById(R.id.ll_iamge);
				viewHolder.storyPlay = (ImageView) convertView.findViewById(R.id.storyPlay);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			// For example, 936/3 gives 312 px cells in a three-column grid; integer division drops
			// any remainder.
			int m = widthPixels/mNum;
			LogUtil.d(PushApplication.context, "m_________________:" +m);
			params.height = (widthPixels/mNum);
			params.width = (widthPixels/mNum);
			viewHolder.image.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(myList.get(position), viewHolder.image,round_options);
			// The play overlay is always hidden because these cells show only pictures.
			viewHolder.storyPlay.setVisibility(View.GONE);
			return convertView;
		}

	}

	
	
	//删除我的留声的请求
	 class DeleteMyVoicesInterface extends HttpManager2 {

		 /**
		  * The post to delete, kept so that the success callback can remove that object from the
		  * outer adapter's list.
		  */
		 private MiDouCircleData mdata;

		 public DeleteMyVoicesInterface(MiDouCircleData data) {
			mdata=data;
		 }

		 @Override
		 public void handlerUrlFailse(Context context) {
			        // A failed request shows an error toast and closes the loading dialog, and the
			        // post stays in the list.
			        Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_LONG).show();
			        MakeLoadingDialog.dismisDialog(mActivity);
		 }

		 @Override
		 public void handlerUrlSuccess(Context context,JSONObject jsonObject) {
			        MakeLoadingDialog.dismisDialog(mActivity);
			        Log.d("dd", "删除我的留声的返回："+jsonObject);
			        try {
				          // Code "0" removes the post and refreshes the list. "401" stores "24"
				          // under "nologin", clears USER_ID and TOKEN, may open the login screen
				          // by its action string, and finishes all activities. Any other numeric
				          // code changes nothing beyond the loading dialog already closed above. A
				          // non-numeric code makes Integer.valueOf throw, and the catch only
				          // prints the trace.
				          String code = jsonObject.getString("code");
				          if (Integer.valueOf(code) == 0) {
                            ToastUtil.showToast(PushApplication.context,"删除成功");
                            // list and notifyDataSetChanged belong to the enclosing
                            // MyVoiceAdapter; remove matches the post through equals and refreshes
                            // every visible row.
                            list.remove(mdata);
							notifyDataSetChanged();

				          }else if (code.equals("401")){
							SharedPreUtil.putString(PushApplication.context, "nologin", "24");
							SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
							SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
							LoginActivity login = new LoginActivity();
							if(login.mActivity == null) {
								Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
								mActivity.startActivity(intent);
								CommonUtil.CHECK = false;
								CommonUtil.isout=true;
							}
							ActivityUtils.finishAllActivity();
						}
			        }catch (Exception e){
				             e.printStackTrace();
			        }
		 }
	}
}
