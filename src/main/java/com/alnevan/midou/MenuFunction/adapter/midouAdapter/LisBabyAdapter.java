/*
 * Turns a list of chat messages into six row layouts: text, image and voice, each in one version
 * for messages the signed-in user sent and one for messages from others. getItemViewType picks the
 * layout by comparing the message's sender id with the user id stored in preferences. getView
 * inflates a row and fills its holder once, reuses that holder on recycled rows, and then hands
 * the row to the text, image or voice binder according to the message type code. Voice rows share
 * adapter-wide playback state: the current countdown, the animation last touched and the position
 * last played. playVOice updates that state when a bubble is tapped, and TimeCount's onFinish
 * resets it when the clip's length has elapsed. Received voice files are downloaded, have each
 * byte lowered by one, are written back and played from the given directory, while the user's own
 * voice messages are played straight from the message's path.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.chatActivity.FriendInfoForsendActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ShowPicActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.thirdparty.chatmessage.BubbleImageHelper;
import com.alnevan.midou.thirdparty.chatmessage.GifTextView;
import com.alnevan.midou.thirdparty.chatmessage.MessageBitmapCache;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.SoundUtil;
import com.alnevan.midou.thirdparty.chatmessage.TimeUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 聊天兔适配器
 * 
 */
public class LisBabyAdapter extends BaseAdapter {

	/**
	 * Holds the Activity passed as the constructor's second argument. It starts the profile and
	 * picture screens, suppresses their transition, and serves as the context for bubble images
	 * and sound playback.
	 */
	private Activity mContext;

	private LayoutInflater mInflater;

	/**
	 * Shared player. Its play state decides whether a tap on a voice bubble starts, switches or
	 * stops playback.
	 */
	private SoundUtil mSoundUtil;

	/**
	 * Backs the count, the items and the view types. Rows read it by position, so its order is the
	 * display order.
	 */
	private List<MessageItem> mMsgList;

	// 定义常量：显示类型
	public static final int MESSAGE_TYPE_INVALID = -1;
	/**
	 * Values 0 to 5 double as view types and match getViewTypeCount's 6. The message codes from
	 * getMsg_type are a separate scheme: 0 text, 1 voice, 2 image.
	 */
	public static final int MESSAGE_TYPE_MINE_TETX = 0;
	public static final int MESSAGE_TYPE_MINE_IMAGE = 1;
	public static final int MESSAGE_TYPE_MINE_AUDIO = 2;
	public static final int MESSAGE_TYPE_OTHER_TEXT = 3;
	public static final int MESSAGE_TYPE_OTHER_IMAGE = 4;
	public static final int MESSAGE_TYPE_OTHER_AUDIO = 5;

	/**
	 * Countdown for the clip now playing. It is replaced on every start and cancelled when
	 * playback is stopped or switched.
	 */
	private TimeCount time;
	/**
	 * The speaker animation last started or stopped. It is shared by all rows, so it points at
	 * whichever holder the latest bind, tap or countdown touched.
	 */
	private AnimationDrawable drawable;
	/**
	 * Position of the voice row last started. playVOice compares it with the tapped position to
	 * tell a switch to another row from a second tap on the same row.
	 */
	int current = 0;
	/**
	 * This is the cache file name of the voice item handled last. The download callback uses its
	 * own copy of the path taken when the download starts.
	 */
	private String fileName1;
	/**
	 * 开始播放时发的广播，带上位置
	 */
	protected String playAction = "android.intent.action.am";

	/**
	 * The Activity supplies both the inflater and mContext. The message list and the sound helper
	 * are kept by reference, not copied.
	 */
	public LisBabyAdapter(Context mContext, Activity context, List<MessageItem> msgList, SoundUtil SoundUtil) {
		this.mContext = context;
		this.mMsgList = msgList;
		this.mSoundUtil = SoundUtil;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mMsgList.size();
	}

	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift whenever items are inserted above a
		// row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The view type has to be computed before inflating, because it chooses both the layout
		// and the holder class.
		int type = getItemViewType(position);

		MessageHolderBase holder;

		// A holder is built only for a fresh row. A recycled row keeps the holder stored in its
		// tag, and the list only recycles rows of the same view type, so the holder class matches.
		if (convertView == null && mInflater != null) {
			// This bare base holder remains only for the default case; each typed case replaces it
			// with its own subclass.
			holder = new MessageHolderBase();
			switch (type) {
			case MESSAGE_TYPE_MINE_TETX:
				convertView = mInflater.inflate(R.layout.zf_chat_mine_text_message_item, parent, false);
				holder = new TextMessageHolder();
				convertView.setTag(holder);
				fillTextMessageHolder((TextMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_MINE_IMAGE:
				convertView = mInflater.inflate(R.layout.zf_chat_mine_image_message_item, parent, false);
				holder = new ImageMessageHolder();
				convertView.setTag(holder);
				fillImageMessageHolder((ImageMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_MINE_AUDIO:
				convertView = mInflater.inflate(R.layout.zf_chat_mine_audio_message_item, parent, false);
				holder = new AudioMessageHolder();
				convertView.setTag(holder);
				fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_OTHER_TEXT:
				convertView = mInflater.inflate(R.layout.zf_chat_other_text_message_item, parent, false);
				holder = new TextMessageHolder();
				convertView.setTag(holder);
				fillTextMessageHolder((TextMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_OTHER_IMAGE:
				convertView = mInflater.inflate(R.layout.zf_chat_other_image_message_item, parent, false);
				holder = new ImageMessageHolder();
				convertView.setTag(holder);
				fillImageMessageHolder((ImageMessageHolder) holder, convertView);
				break;
			case MESSAGE_TYPE_OTHER_AUDIO:
				convertView = mInflater.inflate(R.layout.zf_chat_other_audio_message_item, parent, false);
				holder = new AudioMessageHolder();
				convertView.setTag(holder);
				fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
				break;
			// Reached for type -1, which covers a missing item, an unknown message code or a user
			// id that can't be parsed. The row uses the received-text layout with a base holder
			// whose fields are left unset.
			default:
				convertView = mInflater.inflate(R.layout.zf_chat_other_text_message_item, parent, false);
				convertView.setTag(holder);
				break;
			}
		} else {
			// Rows from the typed cases carry the holder set when they were first inflated.
			holder = (MessageHolderBase) convertView.getTag();
		}
		final MessageItem mItem = mMsgList.get(position);
		if (mItem != null) {
			// Binding switches on the message code, not on the view type. For example, a received
			// image (code 2) maps to view type 4, so it arrives here with an ImageMessageHolder.
			// Codes other than 0, 1 and 2 leave the row as inflated.
			int msgType = mItem.getMsg_type();
			if (msgType == 0) {
				handleTextMessage((TextMessageHolder) holder, mItem, parent); // 处理文字消息

			} else if (msgType == 2) {
				handleImageMessage((ImageMessageHolder) holder, mItem, parent); // 处理图片消息

			} else if (msgType == 1) {
				handleAudioMessage((AudioMessageHolder) holder, mItem, parent, position); // 处理声音消息
			}
		}
		return convertView;
	}

	/**
	 * Binds a voice row: duration label, speaker icon state, bubble width by clip length, name and
	 * avatar. It also attaches the tap handlers that drive playVOice.
	 */
	private void handleAudioMessage(final AudioMessageHolder holder, final MessageItem mItem, View parent, final int postion) {
		handleBaseMessage(holder, mItem); // 处理内容
		final boolean comMeg = mItem.isComMeg(); // 判断是否是自己发的还是接收的

		// The formatted duration gets a trailing double-prime mark as its unit sign.
		holder.voiceTime.setText(TimeUtil.getVoiceRecorderTime(mItem.getVoiceTime()) + "″");

		mItem.getFrom_id();
		Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
		final int from_id = mItem.getFrom_id();
		// Integer.parseInt throws if the stored user id is not a number, so every binder here
		// depends on that preference being set.
		final int myId = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
		// Rows are recycled, so the animating state is restored from the item's flag rather than
		// from the view. A flag of 1 marks the item started by playVOice that TimeCount has not
		// yet reset.
		if (mItem.getIsPlayingDrawbale() == 1) {
			LogUtil.d(PushApplication.context, "我添加的是  1   哦---------");
			if (from_id != myId) {
				holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
				holder.auto_me.setVisibility(View.GONE); // 隐藏不动的喇叭
				holder.auto_am_me.setVisibility(View.VISIBLE); // 显示动的喇叭
				drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
				drawable.start();
			} else {
				holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
				holder.auto_me.setVisibility(View.GONE);
				holder.auto_am_me.setVisibility(View.VISIBLE);
				drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
				drawable.start();
			}

		} else {
			// The animation resource is set even while stopped, so that the drawable field refers
			// to this row's animation for a later start.
			if (from_id != myId) {
				holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
				holder.auto_me.setVisibility(View.VISIBLE);
				holder.auto_am_me.setVisibility(View.GONE);
				drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
			} else {
				holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
				holder.auto_me.setVisibility(View.VISIBLE);
				holder.auto_am_me.setVisibility(View.GONE);
				drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
			}
			drawable.stop();
		}

		// A first tap (flag not 1) starts playback and broadcasts the position. A tap on a flagged
		// item toggles the player instead.
		holder.soundLenth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 做语音监听事件

				if (mItem.getIsPlayingDrawbale() != 1) {
					// 此时说明当前的view显示的播放的样式是没动的，应该进行播放动画！

					// 1判断自己的和别人的图片显示不同的样式
					// 2
					// 获取当前语音文件的名字通过http进行下载保存到本地---------------------------------------------------------
					mItem.getFrom_id();
					Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
					// The fixed directory is where received clips are cached. The position is
					// passed so playVOice can tell this row from the one currently playing.
					playVOice(mItem, holder, "sdcard/APKS_MiDou/", postion, comMeg);
					// 3发送广播，带上当前的位置
					Intent intent = new Intent(playAction);
					intent.putExtra("msg", "" + postion);
					PushApplication.context.sendBroadcast(intent);
				} else {
					// 此时语音已经在播放了播放的是现在正在执行的view
					boolean playState = mSoundUtil.getPlayState();
					// This item is already flagged as playing. If the player is running it is
					// stopped and the moving icon hidden; otherwise playback restarts, and
					// drawable.start() below uses the drawable field as playVOice left it.
					holder.auto_me.setVisibility(View.VISIBLE);

					if (myId != from_id) {
						holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
					} else {
						holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
					}

					if (playState) {// 播放状态
						drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
						drawable.stop();
						holder.auto_am_me.setVisibility(View.GONE);
						mSoundUtil.stopPlay();
					} else {
						playVOice(mItem, holder, "sdcard/APKS_MiDou/", postion, comMeg);
						holder.auto_me.setVisibility(View.GONE);
						holder.auto_am_me.setVisibility(View.VISIBLE);
						drawable.start();
					}
				}
			}
		});

		// Bubble width follows clip length in seconds, in raw pixels. Lengths of 0 or below, or
		// above 60, leave the width the recycled row already had.
		int myTime = mItem.getVoiceTime();
		final ViewGroup.LayoutParams lp = holder.soundLenth.getLayoutParams();
		// Received clips: 1 to 30 s give 330 and 31 to 60 s give 480. For example, a 25 s clip
		// gets 330.
		if (from_id != myId) {
			holder.name.setText(mItem.getName());
			ImageLoader.getInstance().displayImage(mItem.getHeadImg(), holder.head, ImageLoaderOptions.fadein_options);

			if (myTime > 10 && myTime <= 20) {
				lp.width = 330;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 20 && myTime <= 30) {
				lp.width = 330;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 30 && myTime <= 40) {
				lp.width = 480;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 40 && myTime <= 50) {
				lp.width = 480;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 0 && myTime <= 10) {
				lp.width = 330;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 50 && myTime <= 60) {
				lp.width = 480;
				holder.soundLenth.setLayoutParams(lp);
			}

		} else {
			// Own clips use narrower widths: 1 to 30 s give 280 and 31 to 60 s give 430. For
			// example, a 45 s clip gets 430.
			if (myTime > 10 && myTime <= 20) {
				lp.width = 280;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 0 && myTime <= 10) {
				lp.width = 280;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 20 && myTime <= 30) {
				lp.width = 280;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 30 && myTime <= 40) {
				lp.width = 430;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 40 && myTime <= 50) {
				lp.width = 430;
				holder.soundLenth.setLayoutParams(lp);
			} else if (myTime > 50 && myTime <= 60) {
				lp.width = 430;
				holder.soundLenth.setLayoutParams(lp);
			}

			// The user's own name and avatar come from preferences, not from the message item.
			holder.name.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null));
			String head = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
			ImageLoader.getInstance().displayImage(head, holder.head, ImageLoaderOptions.fadein_options);
		}

		// The sender id and the user id are read again at click time. A received row opens the
		// profile with the item's id and type "1", and an own row opens it with the stored user id
		// and type "2".
		holder.head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int from_id = mItem.getFrom_id();
				int my_id = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
				if (from_id != my_id) {
					Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
					intent.putExtra("id", mItem.getId());
					intent.putExtra("type", "1");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if (from_id == my_id) {
					Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
					intent.putExtra("id", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
					intent.putExtra("type", "2");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 处理图片消息
	 * 
	 * @param holder
	 * @param mItem
	 * @param parent
	 */
	private void handleImageMessage(final ImageMessageHolder holder, final MessageItem mItem, View parent) {
		// Binds an image row. Both the tap handlers and the picture frame are set only when the
		// message string, used as the image address and cache key, is present.
		handleBaseMessage(holder, mItem);// 处理内容

		// The cache lookup is keyed by the message string and may return null. Received rows still
		// show the picture through the image loader.
		Bitmap bmp = MessageBitmapCache.getInstance().get(mItem.getMessage()); // 获取缓存的图片
		final int from_id = mItem.getFrom_id();
		final int my_id = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));

		// A null message hides the picture frame, and the avatar and photo taps are not rebound.
		if (mItem.getMessage() != null) {
			holder.head.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (from_id != my_id) {
						Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
						intent.putExtra("id", mItem.getId());
						intent.putExtra("type", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else if (from_id == my_id) {
						Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
						intent.putExtra("id", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
						intent.putExtra("type", "2");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
			});
			// Opens the full-size viewer with the thumbnail's screen position and current size, so
			// the viewer can start its animation from that spot. "iscome" is "1" for received
			// pictures and "2" for own pictures.
			holder.ivphoto.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(mContext, ShowPicActivity.class);
					final int from_id = mItem.getFrom_id();
					int myId = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));

					if (from_id != myId) {
						// 接收的图片
						int[] location = new int[2];
						holder.ivphoto.getLocationOnScreen(location);
						intent.putExtra("locationX", location[0]);// 必须
						intent.putExtra("locationY", location[1]);// 必须

						intent.putExtra("pic", mItem.getMessage());
						intent.putExtra("width", holder.ivphoto.getWidth());// 必须
						intent.putExtra("height", holder.ivphoto.getHeight());// 必须
						intent.putExtra("iscome", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						mContext.startActivity(intent);
						// overridePendingTransition(0, 0) suppresses the system's default
						// transition, so only the viewer's own animation is seen.
						mContext.overridePendingTransition(0, 0);

					} else {
						// 这是我自己发出的图片
						// 获取点击图片的位置信息
						int[] location = new int[2];
						holder.ivphoto.getLocationOnScreen(location);
						intent.putExtra("locationX", location[0]);// 必须
						intent.putExtra("locationY", location[1]);// 必须

						intent.putExtra("pic", mItem.getMessage());
						intent.putExtra("width", holder.ivphoto.getWidth());// 必须
						intent.putExtra("height", holder.ivphoto.getHeight());// 必须
						intent.putExtra("iscome", "2");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(0, 0);
					}
				}
			});

			if (from_id != my_id) {
				// 显示别人的头像图片和名字
				holder.name.setText(mItem.getName());
				// Received pictures are fetched by address with round options. The callback wraps
				// the finished bitmap in a bubble background.
				ImageLoader.getInstance().displayImage(mItem.getHeadImg(), holder.head, ImageLoaderOptions.fadein_options);
				// 显示接收到的网络图片
				ImageLoader.getInstance().displayImage(mItem.getMessage(), holder.ivphoto, ImageLoaderOptions.round_options, new ImageLoadingListener() {
					public void onLoadingStarted(String uri, View v) {
					}

					public void onLoadingFailed(String uri, View v, FailReason failReason) {
					}

					public void onLoadingComplete(String uri, View v, Bitmap loadedImage) {
						Bitmap bb = null;
						// Inside this branch the sender differs from the user, so the other-side
						// bubble background is the one applied.
						if (from_id == my_id) {
							bb = BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(loadedImage, R.drawable.zf_mine_image_default_bk);
						} else {
							bb = BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(loadedImage, R.drawable.zf_other_image_default_bk);
						}
						if (bb != null) {
							// Padding and a full-size frame are set only when a bubble bitmap was
							// produced. Otherwise the loader's own result stays displayed.
							holder.ivphoto.setPadding(0, 10, 5, 0);
							holder.ivphoto.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							holder.ivphoto.setImageBitmap(bb);
						}
					}

					public void onLoadingCancelled(String uri, View v) {
					}
				});
			} else {

				// 显示自己头像图片和名字
				holder.name.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null));
				// Own images come from the cache and are wrapped in the bubble background. If the
				// result is null, the image view is cleared.
				bmp = BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(bmp, R.drawable.zf_mine_image_default_bk);
				if (bmp == null) {
					holder.ivphoto.setImageDrawable(null);
				}
				String head = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
				ImageLoader.getInstance().displayImage(head, holder.head, ImageLoaderOptions.fadein_options);
			}
			// For received pictures, a cached bitmap, if any, is shown at once and may be replaced
			// later by the loader callback. For own pictures, this is the bubble-wrapped cache
			// entry.
			if (bmp != null) {
				// 显示聊天图片
				holder.ivphoto.setPadding(0, 10, 5, 0);
				holder.ivphoto.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				holder.ivphoto.setImageBitmap(bmp);
			}
			holder.flPickLayout.setVisibility(View.VISIBLE);
		} else {
			holder.flPickLayout.setVisibility(View.GONE);
		}
		// Image rows always hide rlMessage and show only the picture frame.
		holder.rlMessage.setVisibility(View.GONE);
	}

	/**
	 * 处理文字消息
	 * 
	 * @param holder
	 * @param mItem
	 * @param parent
	 */
	private void handleTextMessage(final TextMessageHolder holder, final MessageItem mItem, View parent) {
		// Binds a text row: time, name and avatar by sender, the avatar tap, and the message text
		// through GifTextView.insertGif.
		handleBaseMessage(holder, mItem);// 处理内容
		final int from_id = mItem.getFrom_id();
		final int myId = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
		if (from_id != myId) {
			// 从服务器接收的信息
			holder.name.setText(mItem.getName());
			ImageLoader.getInstance().displayImage(mItem.getHeadImg(), holder.head, ImageLoaderOptions.fadein_options);

		} else {
			holder.name.setText(SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null));
			String head = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
			ImageLoader.getInstance().displayImage(head, holder.head, ImageLoaderOptions.fadein_options);
		}
		holder.head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (from_id != myId) {
					Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
					intent.putExtra("id", mItem.getId());
					intent.putExtra("type", "1");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if (from_id == myId) {
					Intent intent = new Intent(mContext, FriendInfoForsendActivity.class);
					intent.putExtra("id", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
					// Own text rows pass type "3", whereas image and voice rows pass "2" for the
					// same case.
					intent.putExtra("type", "3");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
		// A single space is appended to the message before it goes to insertGif.
		final String editMsg = mItem.getMessage() + " ";
		holder.msg.insertGif(editMsg);
	}

	/*
	 * 把输入流读成字节数组
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		// Reads in 4096-byte chunks until read returns -1. An empty stream yields an empty array.
		// The stream is not closed here; the caller closes it.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	/**
	 * 播放语音的方法,通过http进行下载,写入到SD卡中再播放
	 * 
	 * @param mItem
	 */
	public void playVOice(final MessageItem mItem, final AudioMessageHolder holder, final String dataPath, final int postion, boolean comMeg) {
		// Only message code 1 (voice) is handled; any other code returns without effect. The play
		// state is read once at entry and decides every branch below.
		if (mItem.getMsg_type() == 1) {// 1是语音
			final boolean playState = mSoundUtil.getPlayState();
			final int from_id = mItem.getFrom_id();
			final int myId = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
			// Received clips are cached in dataPath and played from there. The user's own clips,
			// handled in the else branch, are played from the message string itself.
			if (from_id != myId) {
				holder.name.setText(mItem.getName());
				if (!playState) {// 如果当前没有播放，则进行播放
					// mkdirs creates any missing parent folders of the cache directory before the
					// existence check and the download.
					File f = new File(dataPath);
					if (!f.exists()) {
						f.mkdirs();
					}
					// The file name is the message address with every slash removed. For example,
					// "a/b/c.amr" becomes "abc.amr", so different addresses can still map to the
					// same name.
					fileName1 = mItem.getMessage().replaceAll("/", "");
					if (!new File(dataPath + fileName1).exists()) {
						// 下载后把每个字节减一再写回文件
						final String savePath = dataPath + fileName1;
						// xUtils posts to the message address and saves the response at the given
						// path. onSuccess then receives that File.
						RequestParams params = new RequestParams(mItem.getMessage());
						params.setSaveFilePath(dataPath + fileName1);
						x.http().post(params, new Callback.ProgressCallback<File>() {

							public void onSuccess(File result) {
								try {
									FileInputStream in = new FileInputStream(result);

									byte[] bytes;
									try {
										bytes = toByteArray(in);
									} finally {
										in.close();
									}
									// Each byte is lowered by one with byte wrap-around, so 0x41
									// becomes 0x40 and 0x00 becomes 0xFF.
									for (int i = 0; i < bytes.length; i++) {
										bytes[i] = (byte) (bytes[i] - 1);
									}
									// The transformed bytes overwrite the downloaded file. The
									// cached copy is therefore already converted, and the
									// existing-file branch plays it unchanged on later taps.
									createFile(savePath, bytes);
									// The flag is set before playback starts, so a rebind during
									// playback shows the moving icon.
									mItem.setIsPlayingDrawbale(1);
									mSoundUtil.playRecorder(mContext, savePath);
									if (from_id != myId) {
										holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
										drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
									} else {
										holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
										drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
									}
									drawable.start();
									// The countdown length is the clip length in milliseconds. For
									// example, 7 s gives 7000 ms, and onFinish then restores the
									// still icon.
									time = new TimeCount(mItem, holder, (mItem.getVoiceTime() * 1000), 1000);
									LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");
									time.start();
									holder.auto_me.setVisibility(View.GONE); // 隐藏不动的喇叭
									holder.auto_am_me.setVisibility(View.VISIBLE); // 显示动的喇叭
									LogUtil.d(PushApplication.context, "播放的是现在下载的文件-----------");
								} catch (Exception e) {
									// Failures in reading, writing or playing are only logged.
									LogUtil.d(PushApplication.context, e.getMessage());
								}
							}

							public void onCancelled(Callback.CancelledException cex) {
							}

							// Download errors and cancellations have empty handlers, so they
							// change nothing on screen.
							public void onError(Throwable ex, boolean isOnCallback) {
							}

							public void onFinished() {

							}

							public void onWaiting() {
							}

							public void onStarted() {
							}

							public void onLoading(long total, long current, boolean isDownloading) {
							}
						});
					} else {
						// A cached file is played directly. Here current is updated, and the
						// item's flag is not set in this branch.
						mSoundUtil.playRecorder(mContext, dataPath + fileName1);
						current = postion;
						if (from_id != myId) {
							holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
							drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
						} else {
							holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
							drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
						}
						drawable.start();
						time = new TimeCount(mItem, holder, (mItem.getVoiceTime() * 1000), 1000);
						LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");
						time.start();
						holder.auto_me.setVisibility(View.GONE); // 隐藏不动的喇叭
						holder.auto_am_me.setVisibility(View.VISIBLE); // 显示动的喇叭
						LogUtil.d(PushApplication.context, "左边   第二次播放语音   本地文件");
					}
				} else {// 如果当前有播放
					// Switching rows: the old clip is stopped, its countdown is ended at once for
					// the old holder, and a fresh countdown and playback start for this row.
					if (current != postion) {// 当前正在播放的position和当前view的position不匹配，进行停止播放，开始播放当前的view
						current = postion;
						mSoundUtil.stopPlay();
						// The previous countdown is cancelled and its onFinish is run at once for
						// the item that was stopped.
						time.cancel();
						time.onFinish();
						mItem.setIsPlayingDrawbale(1);
						time = new TimeCount(mItem, holder, (mItem.getVoiceTime() * 1000), 1000); // 创建一个新的time对象
						time.start();

						// fileName1 is recomputed for this item. If the cached file is missing,
						// only a log line is written and the animation still starts.
						fileName1 = mItem.getMessage().replaceAll("/", "");
						if (new File(dataPath + fileName1).exists()) {
							mSoundUtil.playRecorder(mContext, dataPath + fileName1);
						} else {
							LogUtil.d(PushApplication.context, "文件不不存在----------------------");
						}
						// This branch only handles received clips, so the other-side animation is
						// always used.
						holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
						drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
						drawable.start();
						holder.auto_me.setVisibility(View.GONE); // 隐藏不动的喇叭
						holder.auto_am_me.setVisibility(View.VISIBLE); // 显示动的喇叭

					} else {
						// On a second tap of the same row, the countdown is cancelled without
						// running onFinish, so this item's flag and icons are not reset here.
						mSoundUtil.stopPlay();
						time.cancel();
					}
				}
			} else {
				if (playState) {// 如果当前有播放
					if (current != postion) {// 当前正在播放的position和当前view的position不匹配，进行停止播放，开始播放当前的view
						current = postion;
						mSoundUtil.stopPlay();
						time.cancel();
						time.onFinish();
						mItem.setIsPlayingDrawbale(1);
						time = new TimeCount(mItem, holder, (mItem.getVoiceTime() * 1000), 1000); // 创建一个新的time对象
						time.start();
						// The user's own clips are played from the message string as a path, with
						// no download or byte change.
						mSoundUtil.playRecorder(mContext, mItem.getMessage());
						holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
						drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
						drawable.start();
						holder.auto_me.setVisibility(View.GONE); // 隐藏不动的喇叭
						holder.auto_am_me.setVisibility(View.VISIBLE); // 显示动的喇叭
					} else {
						mSoundUtil.stopPlay();
						time.cancel();

					}
				} else {
					// 当前没有播放
					mItem.setIsPlayingDrawbale(1);
					// The flag, current and a new countdown are set together, so a later tap on
					// another row can take the switching branch.
					mSoundUtil.playRecorder(mContext, mItem.getMessage());
					current = postion;
					if (from_id != myId) {
						holder.auto_am_me.setImageResource(R.drawable.auto_an_other);
						drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
					} else {
						holder.auto_am_me.setImageResource(R.drawable.auto_an_me);
						drawable = (AnimationDrawable) holder.auto_am_me.getDrawable();
					}
					drawable.start();
					time = new TimeCount(mItem, holder, (mItem.getVoiceTime() * 1000), 1000);
					LogUtil.d(PushApplication.context, "开始计时，共" + mItem.getVoiceTime() + "秒");
					time.start();
					holder.auto_me.setVisibility(View.GONE); // 隐藏不动的喇叭
					holder.auto_am_me.setVisibility(View.VISIBLE); // 显示动的喇叭
					LogUtil.d(PushApplication.context, "右边   第一次播放语音");
				}
			}
		}
	}

	// 倒计时计时器
	class TimeCount extends CountDownTimer {
		/**
		 * Keeps the holder and item that the countdown belongs to, so that onFinish resets that
		 * row even after playback moves elsewhere.
		 */
		public AudioMessageHolder mholderl;
		public MessageItem Item;

		/**
		 * Ticks every countDownInterval milliseconds until millisInFuture has passed. For example,
		 * (7000, 1000) finishes about 7 s after start().
		 */
		public TimeCount(MessageItem mItem, AudioMessageHolder holder, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			mholderl = holder;
			Item = mItem;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The drawable field is reassigned to this holder's animation before stopping it, so
			// the countdown always stops its own row.
			drawable = (AnimationDrawable) mholderl.auto_am_me.getDrawable();
			drawable.stop();
			mholderl.auto_me.setVisibility(View.VISIBLE); // 显示不动的喇叭
			mholderl.auto_am_me.setVisibility(View.GONE); // 隐藏动的喇叭
			// Resetting the flag makes the next bind and the next tap treat this item as stopped.
			Item.setIsPlayingDrawbale(0);
		}

		/**
		 * Intermediate ticks are not used; only the finish matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}

	}

	/**
	 * Writes content to the path, replacing any existing file. An IOException passes to the
	 * caller, which logs it in onSuccess.
	 */
	public void createFile(String data, byte[] content) throws IOException {
		FileOutputStream fos = new FileOutputStream(data);
		fos.write(content);
		fos.close();
	}

	/*
	 * 处理消息内容和消息时间
	 */
	private void handleBaseMessage(final MessageHolderBase holder, MessageItem mItem) {
		// The time text is set and then made INVISIBLE, so the label keeps its space in the layout
		// without showing.
		holder.time.setText(TimeUtil.getChatTime(mItem.getDate()));
		final int from_id = mItem.getFrom_id();
		int myId = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
		// Only rows sent by the user get the fixed avatar background.
		if (from_id == myId) {
			holder.head.setBackgroundResource(R.drawable.iconfont_touxiang);
		}

		holder.time.setVisibility(View.INVISIBLE);
	}

	/** 填充内容 **/
	private void fillBaseMessageholder(MessageHolderBase holder, View convertView) {
		// The avatar id comes from the org.litepal R class. In voice rows, rlMessage and
		// soundLenth both resolve to relativeLayout1.
		holder.head = (ImageView) convertView.findViewById(org.litepal.R.id.icon);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.rlMessage = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
		holder.flPickLayout = (FrameLayout) convertView.findViewById(R.id.message_layout);

	}

	/** 填充内容 **/
	private void fillTextMessageHolder(final TextMessageHolder holder, View convertView) {
		// The base fields are filled first. The subclass's own head field is then set to the same
		// view, because it hides the base field.
		fillBaseMessageholder(holder, convertView);
		holder.msg = (GifTextView) convertView.findViewById(R.id.textView2);
		holder.name = (TextView) convertView.findViewById(R.id.my_name);
		holder.head = (ImageView) convertView.findViewById(org.litepal.R.id.icon);
	}

	/** 填充内容 **/
	private void fillImageMessageHolder(ImageMessageHolder holder, View convertView) {
		fillBaseMessageholder(holder, convertView);
		holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
		holder.name = (TextView) convertView.findViewById(R.id.my_name);
		holder.head = (ImageView) convertView.findViewById(org.litepal.R.id.icon);
	}

	/** 填充内容 **/
	private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView) {
		fillBaseMessageholder(holder, convertView);
		holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
		holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
		holder.msg = (GifTextView) convertView.findViewById(R.id.textView2);
		holder.name = (TextView) convertView.findViewById(R.id.my_name);
		holder.head = (ImageView) convertView.findViewById(org.litepal.R.id.icon);
		// The whole bubble layout acts as the voice tap target and is resized by clip length in
		// handleAudioMessage.
		holder.soundLenth = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
		holder.red_point = (ImageView) convertView.findViewById(R.id.red_point);
		holder.auto_am_me = (ImageView) convertView.findViewById(R.id.auto_am_me);
		holder.auto_me = (ImageView) convertView.findViewById(R.id.auto_me);
	}

	/**
	 * 六种行布局
	 */
	@Override
	public int getViewTypeCount() {
		// Six fixed layouts. Type -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not
		// recycle rows of that type.
		return 6;
	}

	/**
	 * 返回当前item的类型
	 */
	public int getItemViewType(int position) {
		try {
			int type = MESSAGE_TYPE_INVALID;
			// Positions past the end of the list, and null items, fall through to -1.
			if (position < mMsgList.size()) {
				final MessageItem mItem = mMsgList.get(position);

				if (mItem != null) {
					int from_id = mItem.getFrom_id();
					// An unparsable user id throws here and is caught below, which makes the row
					// type -1.
					int myId = Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
					int msgType = mItem.getMsg_type();
					if (from_id != myId) {
						// Any message code other than 0, 1 or 2 keeps the type at -1.
						switch (msgType) {
						case 0:
							type = MESSAGE_TYPE_OTHER_TEXT;
							break;
						case 1:
							type = MESSAGE_TYPE_OTHER_AUDIO;
							break;
						case 2:
							type = MESSAGE_TYPE_OTHER_IMAGE;
							break;
						}
					} else {
						switch (msgType) {
						case 0:
							type = MESSAGE_TYPE_MINE_TETX;
							break;
						case 1:
							type = MESSAGE_TYPE_MINE_AUDIO;
							break;
						case 2:
							type = MESSAGE_TYPE_MINE_IMAGE;
							break;
						}
					}
				}
			}
			return type;
		} catch (Exception e) {
			// Any exception is logged under the tag "fff", and the method then returns -1.
			Log.e("fff", e.getMessage());
		}
		return MESSAGE_TYPE_INVALID;

	}

	/**
	 * Fields shared by all holders. fillBaseMessageholder sets head, time, rlMessage and
	 * flPickLayout.
	 */
	private static class MessageHolderBase {
		FrameLayout flPickLayout;
		ImageView head; // 头像
		TextView name; // 名字
		TextView time; // 消息发送时间
		RelativeLayout rlMessage;
		ProgressBar progressBar; // 进度等待框
	}

	/**
	 * head and name here hide the base fields of the same name. fillTextMessageHolder points both
	 * head fields at the same view, so code typed to the base class sees the same avatar.
	 */
	static class TextMessageHolder extends MessageHolderBase {
		GifTextView msg; // 消息内容
		ImageView head; // 头像
		TextView name; // 名字

	}

	static class ImageMessageHolder extends MessageHolderBase {
		ImageView ivphoto; // 消息内容
		TextView name; // 名字
		ImageView head;
		RelativeLayout soundLenth;
	}

	/**
	 * auto_me and auto_am_me are swapped in visibility to show the stopped or the animating
	 * speaker, and auto_am_me holds the AnimationDrawable that is started and stopped.
	 */
	private static class AudioMessageHolder extends MessageHolderBase {
		TextView voiceTime; // 语音时长
		ImageView ivphoto;
		GifTextView msg;
		TextView name; // 名字
		ImageView head; // 头像
		RelativeLayout soundLenth;
		ImageView red_point;
		ImageView auto_am_me; // 动的喇叭

		ImageView auto_me;// 不动的喇叭

	}
}
