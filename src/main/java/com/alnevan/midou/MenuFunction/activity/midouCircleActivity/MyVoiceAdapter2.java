/*
 * Binds a list of "my voice" posts to a list view, one row per MiDouCircleData item, picking a row
 * layout from the item's type and its picture count. getView fills in the text and time, sizes the
 * picture views from the screen width read in the constructor, and passes multi-picture sets to
 * the inner MorePic grid adapter. Row taps open CreateActivity or ImagePagerActivity and pass the
 * post's URLs as extras. The "down" control opens an action sheet and then a confirm dialog, which
 * sends a DeleteMyVoicesInterface GET; a zero code removes the item from the shared list and
 * refreshes the adapter, and a 401 clears the login data and moves to the login screen.
 */
package com.alnevan.midou.MenuFunction.activity.midouCircleActivity;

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

/***
 * 
* 类说明：咪豆圈我的留声  
 */
public class MyVoiceAdapter2 extends BaseAdapter {
	/**
	 * Holds the caller's list reference itself, so DeleteMyVoicesInterface removing an item here
	 * also removes it from the caller's list.
	 */
	private List<MiDouCircleData> list;
	private Activity mActivity;
	private Context mContext;
	private int observier, observier2, onservier3, onservier4, onservier5, onservier6;
	/**
	 * Read once in the constructor; its widthPixels is the base for every picture size computed in
	 * getView and in MorePic.
	 */
	private final DisplayMetrics mMetric;
	/**
	 * Shared by every displayImage call in this file, including the MorePic grid cells; RGB_565
	 * uses two bytes per pixel instead of the four of ARGB_8888.
	 */
	DisplayImageOptions round_options =new DisplayImageOptions.Builder() 
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true)
	.build();
	int[] image = new int[] { R.drawable.color_one,R.drawable.color_two,R.drawable.color_three,R.drawable.color_four,R.drawable.color_five
             };
	// Ctor
	public MyVoiceAdapter2(List<MiDouCircleData> mList,Context context,Activity activity) {
		list = mList;
		mActivity = activity;
		mContext = context;
		mMetric = new DisplayMetrics();
		// The activity must be non-null, because the display metrics are taken from its window
		// manager here rather than on each row bind.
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
		// The id is just the position, so ids of later rows shift by one after a deletion.
		return position;
	}
	private int picId;
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is created only when a row is inflated; recycled rows reuse it from the tag.
		// Because of this, each branch below must set the visibility of every section again, since
		// a recycled row still carries the state of its last item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.midou_myvoice2, null);
			int width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			convertView.measure(width, height);
			View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.one_pic = (ImageView) convertView.findViewById(R.id.one_pic);
			holder.more_pic_voice_image=(ImageView)convertView.findViewById(R.id.more_pic_voice_image);
			holder.no_pic_voice=(ImageView)convertView.findViewById(R.id.no_pic_voice);
			holder.one_pic_voice_iamge=(ImageView)convertView.findViewById(R.id.one_pic_voice_iamge);
			holder.one_pic_voice=(RelativeLayout)convertView.findViewById(R.id.one_pic_voice);
			holder.rl_no_voice_pic=(RelativeLayout)convertView.findViewById(R.id.rl_no_voice_pic);
			holder.more_voice_pic=(RelativeLayout)convertView.findViewById(R.id.more_voice_pic);
			holder.rl_one_iamge = (RelativeLayout) convertView.findViewById(R.id.rl_one_iamge);
			holder.ll_par = (LinearLayout) convertView.findViewById(R.id.ll_par);
			holder.more_pic_gridview = (GridView) convertView.findViewById(R.id.more_pic_gridview);
			holder.down = (RelativeLayout) convertView.findViewById(R.id.down);
			holder.parent_ll = (LinearLayout) convertView.findViewById(R.id.parent_ll);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
			holder.left_pic = (ImageView) convertView.findViewById(R.id.left_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// picImg is used through length() with no null check further down, while voicearr is only
		// read after a null check in the click handler.
		final MiDouCircleData miDouCircleData = list.get(position);
		final JSONArray picImg = miDouCircleData.getPicImg();
		final JSONArray voicearr = miDouCircleData.getVoiceList();
		final int type = miDouCircleData.getType();
		String description = miDouCircleData.getDescription();
		// Listeners are set again on every bind so that they capture the item now shown, not the
		// one a recycled row showed before.
		holder.down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionSheetDialogMe(miDouCircleData, position, holder.description);
			}
		});
		holder.ll_par.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Collects the "url" field of each picture object; an entry that fails to parse is
				// skipped on its own and the loop goes on.
				ArrayList<String> photos = new ArrayList<String>();// 图片
				for(int i=0; i < picImg.length();i++){
					try {
						String urlp = picImg.getJSONObject(i).getString("url");
						photos.add(urlp);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
				ArrayList<String> voiceList = new ArrayList<String>();// 音频
				if(voicearr!=null){
					for(int y =0;y<voicearr.length();y++){
						try {
							String voiceUrl = (String) voicearr.get(y);
							voiceList.add(voiceUrl);
						} catch (Exception e) {
							e.getStackTrace();
						}
					}
				}
				
				// "id" is read from the list at click time, while "msgId" comes from the item
				// captured at bind time; type, create and affixType are sent as strings.
				Intent intent = new Intent(mContext, CreateActivity.class);
				intent.putExtra("webUrl", miDouCircleData.getShareUrl());
				intent.putExtra("des", list.get(position).getDescription());
			    intent.putExtra("id", list.get(position).getId()+"");
				intent.putStringArrayListExtra("photoList", photos);
			    intent.putStringArrayListExtra("voiceList", voiceList);
			    intent.putExtra("type", type+"");
			    intent.putExtra("create", "3");
			    intent.putExtra("msgId",miDouCircleData.getId());
			    intent.putExtra("affixType", "1");
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		holder.rl_one_iamge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only picture posts (type 0) open the pager from the single-image view, with an
				// array that holds only the first picture's URL.
				if(type == 0){
					List<String> list = new ArrayList<String>();
					try {
						String urlp = picImg.getJSONObject(0).getString("url");
						list.add(urlp);
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						String[] characters = list.toArray(new String[list.size()]);
						intent.putExtra("image_urls", characters);
						intent.putExtra("image_index", 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}
		});
		// Each grid tap rebuilds the full URL array and passes the tapped cell as image_index, so
		// tapping the third of four cells sends index 2.
		holder.more_pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				List<String> list = new ArrayList<String>();
				try {
					for(int i = 0; i < picImg.length();i++ ){
						String urlp = picImg.getJSONObject(i).getString("url");
						list.add(urlp);
				     }
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					String[] characters = list.toArray(new String[list.size()]);
					intent.putExtra("image_urls", characters);
					intent.putExtra("image_index", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}

		});
		// An empty description shows a placeholder message instead of blank text.
		if(description.length() == 0){
			holder.description.setText("还没有留言呦");
		} else
			holder.description.setText(miDouCircleData.description);
		// create_time is parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException here.
		holder.tv_time.setText(TimeUtil.getChatTime(Integer.valueOf(miDouCircleData.create_time)));
		int widthPixels = mMetric.widthPixels;
		// Picture posts hide all three voice sections, then choose a layout by picture count.
		if (type == 0) {  //获取的是图片
			holder.one_pic_voice.setVisibility(View.GONE);
			holder.rl_no_voice_pic.setVisibility(View.GONE);
			holder.more_voice_pic.setVisibility(View.GONE);
			// A single picture is drawn square at screen width minus 35dp; for example, width 1080
			// and a dip2px result of 105 give a 975 by 975 image.
			if (picImg.length() == 1) {
				holder.rl_one_iamge.setVisibility(View.VISIBLE);
				holder.more_pic_gridview.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = holder.one_pic.getLayoutParams();
				int i = Dp2Px.dip2px(mContext, 35);
				params.width = widthPixels - i;
				params.height = widthPixels - i;
				holder.one_pic.setLayoutParams(params);
				try {
					String url = picImg.getJSONObject(0).getString("url");
					ImageLoader.getInstance().displayImage(url, holder.one_pic, round_options);
				} catch (Exception e) {
					e.getStackTrace();
				}

			} else if (picImg.length() == 2  || picImg.length() == 4) {
				// Two or four pictures use two columns at screen width minus 33dp. Two pictures
				// make one row, so the height is half the width; four make two rows, so the grid
				// is square. With width 1080 and i = 99, the grid is 981 wide and two pictures
				// make it 490 tall.
				holder.more_pic_gridview.setVisibility(View.VISIBLE);
				holder.rl_one_iamge.setVisibility(View.GONE);
				List<String> list = new ArrayList<String>();
				try {
					for (int i = 0; i < picImg.length(); i++) {
						String url = picImg.getJSONObject(i).getString("url");
						list.add(url);
					}
					int i = Dp2Px.dip2px(mContext, 33);
					holder.more_pic_gridview.setNumColumns(2);
					android.view.ViewGroup.LayoutParams params = holder.more_pic_gridview.getLayoutParams();
					if(picImg.length() == 2 ){
						params.width = widthPixels - i;
						params.height = (widthPixels - i)/2;
					}else if(picImg.length() == 4){
						params.width = widthPixels - i;
						params.height = widthPixels - i ;
					}
					holder.more_pic_gridview.setLayoutParams(params);
					// Cell size here is (widthPixels - i) / 2, like the three-column branch,
					// which uses widthPixels - i.
					MorePic adapter = new MorePic(list, holder.more_pic_gridview,widthPixels - i, 2);
					holder.more_pic_gridview.setAdapter(adapter);
				} catch (Exception e) {
					e.getStackTrace();
				}

			} else if (picImg.length() == 3 || picImg.length() == 5
					|| picImg.length() == 6 || picImg.length() == 9 || picImg.length() == 7|| picImg.length() == 8) {
				// Three columns, with each row (widthPixels - i) / 3 tall: 3 pictures take one
				// row, 5 or 6 take two, and 7 to 9 take three. For example, 981 / 3 = 327, so 5
				// pictures give a height of 654.
				holder.more_pic_gridview.setVisibility(View.VISIBLE);
				holder.rl_one_iamge.setVisibility(View.GONE);
				android.view.ViewGroup.LayoutParams params = holder.more_pic_gridview.getLayoutParams();
				int i = Dp2Px.dip2px(mContext, 33);
				if (picImg.length() == 5 || picImg.length() == 6) {
					params.height = 2 * ((widthPixels - i) / 3);
				} else if (picImg.length() == 3) {
					params.height = (widthPixels - i) / 3;
				} else if ( picImg.length() == 7 || picImg.length() == 8 || picImg.length() == 9) {
					params.height = widthPixels - i;
				}
				List<String> list = new ArrayList<String>();
				try {
					for (int j = 0; j < picImg.length(); j++) {
						String url = picImg.getJSONObject(j).getString("url");
						list.add(url);
					}
					// The column count and size are set before the adapter, so MorePic cells of
					// (widthPixels - i) / 3 fill each row exactly.
					holder.more_pic_gridview.setNumColumns(3);
					holder.more_pic_gridview.setLayoutParams(params);
					MorePic adapter = new MorePic(list, holder.more_pic_gridview,widthPixels - i, 3);
					holder.more_pic_gridview.setAdapter(adapter);

				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
				// Zero pictures, or more than nine, match no layout and hide both picture views.
				holder.more_pic_gridview.setVisibility(View.GONE);
				holder.rl_one_iamge.setVisibility(View.GONE);
			}

		} else {
			// Voice posts hide the picture-only views and choose among three voice layouts by
			// picture count.
			holder.rl_one_iamge.setVisibility(View.GONE);
			holder.more_pic_gridview.setVisibility(View.GONE);
			if(picImg.length() == 1){
				int i = Dp2Px.dip2px(mContext, 33);
				holder.rl_no_voice_pic.setVisibility(View.GONE);
				// One picture: only the single-image voice section is shown, square at screen
				// width minus 33dp.
				holder.one_pic_voice.setVisibility(View.VISIBLE);
				holder.more_voice_pic.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = holder.one_pic_voice_iamge.getLayoutParams();
				params.height =  widthPixels - i;
				params.width = widthPixels - i;
				holder.one_pic_voice_iamge.setLayoutParams(params);
				try {
					String url2 = picImg.getJSONObject(0).getString("url");
					ImageLoader.getInstance().displayImage(url2, holder.one_pic_voice_iamge, round_options);
				} catch (Exception e) {
					e.getStackTrace();
				}
				onservier4 = 1;
			}else if(picImg.length()> 1){
				ViewGroup.LayoutParams params = holder.more_pic_voice_image.getLayoutParams();
				int i = Dp2Px.dip2px(mContext, 33);
				params.height = widthPixels - i;
				params.width  = widthPixels - i;
				holder.more_pic_voice_image.setLayoutParams(params);
				holder.more_voice_pic.setVisibility(View.VISIBLE);
				holder.rl_no_voice_pic.setVisibility(View.GONE);
				holder.one_pic_voice.setVisibility(View.GONE);
				try {
					String url3 = picImg.getJSONObject(0).getString("url");
					ImageLoader.getInstance().displayImage(url3, holder.more_pic_voice_image, round_options);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}else{
				// No pictures: a placeholder drawable is shown in a band that is the full content
				// width and one third of it tall.
				holder.one_pic_voice.setVisibility(View.GONE);
				holder.rl_no_voice_pic.setVisibility(View.VISIBLE);
				holder.more_voice_pic.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = holder.no_pic_voice.getLayoutParams();
				int i = Dp2Px.dip2px(mContext, 33);
				params.height =  (widthPixels - i)/3;
				params.width = widthPixels - i;
				holder.no_pic_voice.setImageResource(R.drawable.video_no_pic);
			}
		} 
		return convertView;
	}

//删除我的留声对话框
	private void ActionSheetDialogMe(final MiDouCircleData data,final int position, final TextView textView) {
		// The sheet has a single entry, so tapping any item dismisses it and opens the confirm
		// dialog for the captured item.
		final String[] stringItems = { "删除我的留声" };
		ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(mContext,
				stringItems, null);
		dialog.title("操作").titleTextSize_SP(14.5f).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				dialog.dismiss();
				showExitGameAlert(data);
			}
		});
	}
	private void showExitGameAlert(final MiDouCircleData data) {
		// The dialog is shown before its window content is replaced, since AlertDialog builds its
		// own content on first show and would otherwise override the custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,shrew_exit_dialog.xml文件中定义view内容
		window.setContentView(R.layout.shrew_exit_dialog);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("删除此条留声信息，你将无法在咪豆圈里查看，确定删除？");
		tv_title.setText("删除留声");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The loading dialog stays up until DeleteMyVoicesInterface dismisses it on
			    // success or failure. The request path is DEL_MY_VOICE with the post id appended,
			    // sent with an empty parameter map.
			    MakeLoadingDialog.ShowDialog(mActivity,"正在删除，请稍等...");
			    String id = data.getId();
				LogUtil.d(PushApplication.context, "删除分享的ID："+id);
			    new DeleteMyVoicesInterface(data).sendHttpUtilsGet(PushApplication.context, URLData.DEL_MY_VOICE + id, new HashMap<String,String>());
				dlg.cancel();
			}
		});
	}
	// 删除我的留声接口
	class  DeleteMyVoicesInterface extends HttpManager2 {
		/**
		 * The exact item captured at confirm time, so a success removes that object from the list
		 * whatever its position is now.
		 */
		private MiDouCircleData mdata;

		public DeleteMyVoicesInterface(MiDouCircleData data) {
			mdata = data;
		}
		@Override
		public void handlerUrlFailse(Context context) {
			Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_LONG).show();
			MakeLoadingDialog.dismisDialog(mActivity);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			// The loading dialog is closed before parsing, so a parse failure caught below still
			// leaves it closed.
			MakeLoadingDialog.dismisDialog(mActivity);
			Log.d("dd", "删除我的留声的返回："+jsonObject);
		try {
			// Integer.valueOf throws on a non-numeric code, which falls into the catch below and
			// leaves the list untouched. Code 0 removes the item and refreshes the rows.
			String code = jsonObject.getString("code");
			if(Integer.valueOf(code) == 0){
				ToastUtil.showToast(PushApplication.context,"删除成功");
				list.remove(mdata);
				notifyDataSetChanged();
			}else if(code.equals("401")){
				// A 401 marks the session as logged out and removes the stored user id and token
				// before sending the user to login.
				SharedPreUtil.putString(PushApplication.context, "nologin", "24");
				SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
				SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
				new LoginActivity();
				// 登录页未打开时才跳转登录
				if (LoginActivity.mActivity == null) {
					Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
					mActivity.startActivity(intent);
					CommonUtil.CHECK = false;
					CommonUtil.isout = true;
				}
				// Runs for every 401, whether or not a login screen was started above.
				ActivityUtils.finishAllActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	/****
	 * 
	* 类说明 ： 多张图片的网格适配器
	* 
	 */
	class MorePic extends BaseAdapter {
		/**
		 * One MorePic is created on each bind of a grid row. It keeps the URL list and the total
		 * grid width, and each cell is width / mNum square.
		 */
		private List<String> myList;
		private GridView mGridView;
		int widthPixels, mNum;

		// Ctor
		public MorePic(List<String> list, GridView gridView, int mwidthPixels, int num) {
			myList = list;
			mGridView = gridView;
			widthPixels = mwidthPixels;
			mNum = num;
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
		public long getItemId( int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grideview_pic_item, null);
				viewHolder.image = (ImageView) convertView.findViewById(org.litepal.R.id.image);
				viewHolder.ll_iamge = (LinearLayout) convertView.findViewById(R.id.ll_iamge);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			android.view.ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			// Integer division truncates: 981 / 3 gives 327-pixel cells, and the leftover pixels
			// are dropped.
			int m = widthPixels / mNum;
			LogUtil.d(PushApplication.context, "m_________________:"+m);
			params.height = widthPixels / mNum;
			params.width = widthPixels / mNum;
			viewHolder.image.setLayoutParams(params);
			// Each cell loads its own URL with the outer adapter's shared round_options.
			ImageLoader.getInstance().displayImage(myList.get(position), viewHolder.image, round_options);
			return convertView;
		}
	}
	/**
	 * Used by both adapters: the list rows use most fields, and MorePic cells use only image and
	 * ll_iamge.
	 */
	class ViewHolder {
		TextView description;
		TextView tv_time;
		ImageView one_pic;
		ImageView image; // 等边长的imageview
		ImageView more_pic_voice_image;
		ImageView no_pic_voice;
		ImageView one_pic_voice_iamge;
		RelativeLayout one_pic_voice;
		RelativeLayout rl_no_voice_pic;
		RelativeLayout more_voice_pic;
		RelativeLayout rl_one_iamge;
		LinearLayout ll_par;
		LinearLayout ll_iamge;
		GridView more_pic_gridview;
		RelativeLayout down;
		LinearLayout parent_ll;
		RelativeLayout bg;
		ImageView left_pic;
	}

}
