/*
 * Lists the user's cloud collection albums and moves stories into the album the user taps.
 * onCreate requests the album list. Its success handler builds mList, starting with a fixed entry
 * whose id is "0", then adds one entry per returned album and attaches MyStroyAdapter. A tap posts
 * the story ids and the tapped album's id to the move endpoint, and a code 0 reply closes the
 * screen. A 401 reply to the list request clears the stored user id and token and goes to login.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStroyCollectionActivity extends Activity {
	private TextView cancel;
	private ListView lv;
	private DisplayImageOptions fadein_options;
	/**
	 * Story ids taken from the "map" extra. When this is null, a click falls back to a one-entry
	 * map built from the "id" extra.
	 */
	private Map<String, Object> map3;
	/**
	 * Stays null until the album list request succeeds. The adapter is created only after the list
	 * is filled, so getCount never reads it while null.
	 */
	private ArrayList<StroyCollectionBean> mList;
	private RelativeLayout item_relative;
	/**
	 * Set from the "id" extra on each item click, not in onCreate.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_stroy_collection);
		ActivityUtils.addActivity(this);
		// The adapter loads covers with these options. An empty URL shows the avatar icon, a
		// failed load shows no_bg, and loaded images are cached in memory and on disk.
		fadein_options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.iconfont_touxiang)
				.showImageOnFail(R.drawable.no_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Sent with no parameters. storyCollectionInterface fills mList from the reply and binds
		// the list view.
		new storyCollectionInterface().sendHttpUtilsGet(PushApplication.context,
				URLData.CLOUD_COLLECTION_LIST, new HashMap<String, Object>());
		item_relative = (RelativeLayout) findViewById(R.id.item_relative);
		cancel = (TextView) findViewById(R.id.cancle_text);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The value under "map" may be null. map3 then stays null and clicks use the single-id
		// fallback.
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		if (serializableMap != null) {
			map3 = serializableMap.getMap();
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView cover;
		TextView title;
		RelativeLayout item_relative;
	}

	class MyStroyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PushApplication.context,
						R.layout.item_collection, null);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.item_relative = (RelativeLayout) convertView
						.findViewById(R.id.item_relative);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mList.get(position).getTitle());
			String id = mList.get(position).getId();
			// The fixed first entry has id "0" and no pic, so it shows no_bg instead of loading an
			// image. Every album id reaching this line must parse as an int.
			if (Integer.parseInt(id) == 0) {
				holder.cover.setImageResource(R.drawable.no_bg);
			} else {
				ImageLoader.getInstance().displayImage(
						mList.get(position).getPic(), holder.cover, fadein_options);
			}
			// The listener is replaced on every bind, so a recycled row always posts the position
			// it currently shows.
			holder.item_relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					SearchStroyCollectionActivity.this.id = intent.getStringExtra("id");
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> map2 = new HashMap<String, Object>();
					// The fallback map has one entry whose key and value are both the "id" extra.
					// When map3 is set, it is sent under "ids" instead.
					map2.put(SearchStroyCollectionActivity.this.id, SearchStroyCollectionActivity.this.id);
					String con = mList.get(position).getId();
					if (map3 != null) {
						map.put("ids", map3);
					} else {
						map.put("ids", map2);
					}
					// Tapping the fixed first row sends albumId "0". Any other row sends that
					// album's server id.
					map.put("albumId", con);
					new MoveStory().sendHttpUtilsPost(PushApplication.context,
							URLData.MOVE_STORY, map);
				}
			});

			return convertView;
		}
	}

	class MoveStory extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context mContext) {

		}

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject jsonObj) {
			LogUtil.d(PushApplication.context, "故事移动的返回：" + jsonObj);
			try {
				String code = jsonObj.getString("code");
				int co = Integer.valueOf(code);
				// Only code 0 counts as success: it stores "1" under newCreate, shows a toast and
				// closes this screen. Other codes and request failures leave the screen open with
				// no message.
				if (co==0) {
					SharedPreUtil.putString(PushApplication.context, "newCreate", "1");
					ToastUtil.showToast(PushApplication.context, "移动成功");
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class storyCollectionInterface extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context mContext) {

		}

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject jsonObj) {
			LogUtil.d(PushApplication.context, "云收藏专辑列表的返回：" + jsonObj);
			try {
				String code = jsonObj.getString("code");
				int co = Integer.valueOf(code);
				if (co==0) {

					mList = new ArrayList<StroyCollectionBean>();
					JSONArray datas = jsonObj.getJSONArray("datas");
					// This entry is always added first, so an empty datas array still produces one
					// row.
					StroyCollectionBean myBean = new StroyCollectionBean();
					myBean.setId("0");
					myBean.setTitle("云收藏");
					mList.add(myBean);
					for (int i = 0; i < datas.length(); i++) {
						JSONObject jsonObject = datas.getJSONObject(i);
						// Each album needs id, cover and title. A missing key throws, the catch
						// below logs it, and no adapter is attached.
						String id = jsonObject.getString("id");
						String cover = jsonObject.getString("cover");
						String title = jsonObject.getString("title");
						StroyCollectionBean bean = new StroyCollectionBean();
						bean.setId(id);
						bean.setPic(cover);
						bean.setTitle(title);
						mList.add(bean);
					}
					// The list view is looked up only here, once a successful reply has filled
					// mList.
					lv = (ListView) findViewById(R.id.lv);
					MyStroyAdapter adapter = new MyStroyAdapter();
					lv.setAdapter(adapter);
				}else if (code.equals("401")) {
			        SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context,
                            CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,
                            CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    // The login screen is started by its action string only when mActivity on a
                    // new LoginActivity is null. finishAllActivity runs in either case.
                    if (loginActivity.mActivity == null) {
                        Intent intent = new Intent(
                                "com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
		        }

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class StroyCollectionBean {
		public String title;
		public String pic;
		public String id;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}
}
