/*
 * Holds app-wide constants and a few mutable static flags shared by the chat, TCP and device
 * screens. These are SharedPreferences key names, device field names, user-facing prompt texts,
 * the signing key and the password salt. The static booleans are read and written directly by
 * other classes, so their meaning depends on those callers keeping them in step. runOnUIThread is
 * the only method, and it simply queues work on the main looper through one shared Handler.
 */
package com.alnevan.midou.Custom.Common;

import android.os.Handler;
import android.os.Looper;

import com.alnevan.midou.Custom.Common.url.URLData;

/**
 * 公共的常量、标志和方法
 */
public class CommonUtil {

	/** 签名的密钥 */
	public static String KEY_VALUE = URLData.KEY_VALUE;
	/** 密码加盐（登录、注册、找回、修改都用它） */
	public static final String PASSWORD_SALT = "5CF804C2CC7A833";

	/********************* 保存在 SharedPreferences 中的键 *********************/
	public static final String USER_ID = "userId";
	/**
	 * Each constant in this block is only a key name; the values live in SharedPreferences, so
	 * renaming a key orphans whatever was saved under the old spelling.
	 */
	public static final String TOKEN = "token";
	public static final String MY_JSON = "my_json";
	public static final String NICKNAME = "nickName";
	public static final String AVATAR = "avatar";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String AREA = "area";
	public static final String ADDRESS = "address";
	public static final String REMARK = "remark";
	public static final String ID = "id";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String BACKGROUP = "backgroup";
	public static final String CAPACITY = "capacity";
	public static final String DEVICETOKEN = "deviceToken";
	public static final String FRIEND_LIST_INFO = "friend_list_info";
	public static final String FRIEND_PHONE = "friend_phone";
	public static final String FRIEND_CHAT_NAME = "friend_chat_name";
	public static final String FRIEND_CHAT_HEANPIC = "friend_chat_heanpic";
	public static final String LOCATION_HEAD_PIC = "location_head_pic";
	public static final String LOGIN_PHONE = "login_phone";
	public static final String LOGIN_PHONE_PASS = "login_phone_pass";
	public static final String ISNETSTYLE = "isnetstyle";
	/** 新消息声音、震动 ("true"/"false") */
	public static final String PLAY_VOICE = "play_voice";
	public static final String SHOCK = "shock";
	/** 引导页是否已显示 */
	public static final String ISGUIDESHOW = "isGuideShow";
	/** 频道信息，后面接频道id */
	public static final String CHANNEL_JSON = "channel_json";

	/********************* 设备 *********************/
	public static final String BIRTHDAY = "birthday";
	/**
	 * Device field names are plain strings, so every reader and writer must use exactly the same
	 * spelling.
	 */
	public static final String BUILDDEVICE = "buildDevice";
	public static final String CHANNELINFOID = "channelInfoId";
	public static final String CUSTODYTYPE = "custodyType";
	public static final String DEVICEAVATAR = "deviceAvatar";
	public static final String DEVICEID = "deviceId";
	public static final String DEVICETYPE = "deviceType";
	public static final String DEVICEVERSION = "deviceVersion";
	public static final String VERSIONTITLE = "versionTitle";

	/********************* 提示语 *********************/
	public static final String noCommit = "昵称不能超过10个字";
	/**
	 * These prompts are shown to the user as they are, so editing one changes visible text only
	 * and no logic.
	 */
	public static final String timeOUt = "网络连接超时，请稍后再试";
	public static final String noSelectVoice = "请选择语音";
	public static final String noCloud = "云端暂无收藏";
	public static final String noCloudStoryList = "专辑中暂无故事";
	public static final String noCollectionChanle = "暂无收藏的频道";
	public static final String noConPer = "暂无联系人";
	public static final String noDownStroy = "暂无下载的故事";
	public static final String noListenBaby = "暂无宝宝的声音";
	public static final String noMidoucircle = "咪豆圈暂无内容";
	public static final String noOffLineStory = "咪豆中暂无故事";
	public static final String noPrimPerList = "暂无可设置的好友";
	public static final String noVoice = "暂无语音";

	/********************* 标志 *********************/
	/** 心跳只启动一次 */
	public static boolean CHECK = true;
	/** TCP 循环在 isout 为 false 时运行 */
	public static boolean isout = false;
	/** 只重连一次 */
	public static boolean CHECKTCP = true;
	/** TCP 是否已连接 */
	public static boolean ISCONNCT = false;
	/** 配网广播是否已注册 */
	public static boolean isReg = false;

	/**
	 * Built when the class is first loaded; Looper.getMainLooper() can be reached from any thread,
	 * so that first use may come from a worker thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/** 在主线程中运行 */
	public static void runOnUIThread(Runnable runnable) {
		// post always queues the runnable, so a call made on the main thread still runs later,
		// after the current message finishes. The boolean that post returns is ignored.
		handler.post(runnable);
	}
}
