/*
 * Holds the app's server addresses as public static strings: host IP choices with TCP picking one,
 * a base URL, and endpoint strings that each append a fixed path to URL. Every value is computed
 * once, in declaration order, when the class is first loaded, so URL and TCP take their system
 * property values as they stand at that moment. The fields are public and not final, so any class
 * can reassign them, but reassigning URL later leaves every endpoint string holding the old base.
 * Several endpoints repeat the same path under different names.
 */
package com.alnevan.midou.Custom.Common.url;

/**
 * Has only static fields and no methods, so the first use of any field runs every initializer
 * below in one pass.
 */
public class URLData {
	/**
	 * 通过改变TCP变量而选择请求的IP
	 * 
	 * <p>
	 * TCP_N为内网环境的IP地址
	 * </p>
	 */
	public static String TCP_N = "192.168.10.16";
	/**
	 * Another host choice; TCP does not pick it by default, because TCP falls back to TCP_Z.
	 */
	public static String TCP_W = "203.0.113.10";
	/**
	 * Fallback value for TCP when the midou.tcp system property is not set.
	 */
	public static String TCP_Z = "203.0.113.20";
	/**
	 * Read once at class load: if midou.tcp is set before this class is first touched, TCP takes
	 * that value, otherwise it takes TCP_Z. It must stay below TCP_Z, because a simple-name
	 * forward reference in a static initializer does not compile.
	 */
	public static String TCP = System.getProperty("midou.tcp", TCP_Z);

	/**
	 * Every endpoint below is URL followed by a path that starts with "/". A base without a
	 * trailing slash therefore joins to a single slash, while a midou.url value ending in "/"
	 * would give "//" before each path. The property is read only at class load, and URL must stay
	 * above all the endpoints for the same forward-reference reason as TCP.
	 */
	public static String URL = System.getProperty("midou.url", "http://app.service.example");
	/**
	 * This and KEY_SECOND are not combined with URL, so unlike the endpoint strings they stay the
	 * same whichever base URL is configured.
	 */
	public static String KEY_VALUE = "YOUR_KEY_VALUE";
	public static String KEY_SECOND = "YOUR_KEY_SECOND";

	/** 登录检验 */
	public static String LOGIN = URL + "/user/login";
	/** 忘记密码获取验证码 */
	public static String FORGET_PW_CODE = URL + "/user/forgetSms/";
	/** 修改密码 */
	public static String MODIFY_PW = URL + "/user/forget";
	/** 得到个人的信息 */
	public static String GETUSER = URL + "/user/getUser/";
	/** 注册 **/
	public static String REGISTER = URL + "/user/register";
	/** 注册短信验证 */
	public static String REGISTERSMS = URL + "/user/registerSms";
	/** 修改密码 */
	public static String MODIFYPASSWORD = URL + "/user/rePassword";

	/*************** ↓↓↓↓↓ 联系人列表 ↓↓↓↓↓ **********************/
	/** 申请联系人接口 */
	public static String GETAPPLICATIONFRIENDLIST = URL + "/friend/getApplicationFriendList";
	/** 联系人列表 */
	public static String CONTACTSFRIENDLIST = URL + "/friend/getFriendList";
	/** 通过验证 申请结交 */
	public static String VERIFYASKFOR = URL + "/friend/askFor";
	/******************* ↑↑↑↑↑ 联系人列表 ↑↑↑↑↑ **********************/

	/******************* ↓↓↓↓↓ 聊天 ↓↓↓↓↓ **********************/
	/** 用户信息 */
	public static String USERINFO = URL + "/user/getUser/";
	/** 聊天界面 */
	public static String CHATMESSAGE = URL + "/message/sendMessage";
	/******************* ↑↑↑↑↑ 聊天 ↑↑↑↑↑ **********************/

	/******************* ↓↓↓↓↓ 发现 ↓↓↓↓↓ **********************/
	/** 首页数据加载 */
	public static String STORYLIST = URL + "/liveStory/index";
	/** 故事圈 */
	public static String STORYSHARELIST = URL + "/StoryCircle/index/";
	/** 搜索框故事文本 */
	public static String SEARCHSTORYLIST = URL + "/liveStory/findStory/";
	/** 搜索框标题 */
	public static String SEARCHSTORYTITLE = URL + "/LiveStory/getList";
	/** 搜索框故事分享 */
	public static String SEARCHSTORYSHARE = URL + "/storyCircle/create";
	/** 米兜圈 */
	public static String MIDOUCIRCLEINDEX = URL + "/midouCircle/index/";
	/** 发送故事到米兜 */
	public static String MIDOUSENDSTORY = URL + "/deviceStory/sendStory";
	/** 创建分享米兜圈 */
	public static String MIDOUCIRCLESHARE = URL + "/midouCircle/share";
	/** 收藏接口 */
	public static String COLLECTION = URL + "/Story/collect";

	/******************* ↑↑↑↑↑ 发现 ↑↑↑↑↑ **********************/

	/*************** ↓↓↓↓↓ 米兜圈 ↓↓↓↓↓ *********************/

	/********************* ↓↓↓↓↓ 删除 米兜圈 ↓↓↓↓↓ ********************/
	/** 删除 米兜圈 */
	public static String DEL = URL + "/midouCircle/del/";
	/********************* ↑↑↑↑↑ 删除 米兜圈 ↑↑↑↑↑ ********************/

	/********************* ↓↓↓↓↓ 举报 ↓↓↓↓↓ ********************/
	public static String REPORT = URL + "/report/create";
	/********************* ↑↑↑↑↑ 举报 ↑↑↑↑↑ ********************/

	/********************* ↓↓↓↓↓ 步骤 ↓↓↓↓↓ ********************/
	/** 删除 故事圈 */
	public static String DELSTORYCICLE = URL + "/storyCircle/del/";
	/** 云收藏 */
	public static String CLOUDFIRST = URL + "/story/favorite";
	/** 创建新的专辑 */
	public static String ALBUMCREATE = URL + "/album/create";
	/** 删除专辑 */
	public static String ALBUMDEL = URL + "/album/del/";

	/**
	 * 查看用户信息
	 */
	public static String GETINFO = URL + "/user/getInfo/";

	/********************* ↑↑↑↑↑ 步骤 ↑↑↑↑↑ ********************/

	public static String LISTENERBABY = URL + "/Message/getChannelMessage";

	/*************** ↑↑↑↑↑ 米兜圈 ↑↑↑↑↑ *********************/
	/** 故事列表 */
	public static String STORY_LILS = URL + "/deviceStory/index";
	/** 好友添加搜索方法 */
	public static String ADD_FRIEND_INFO = URL + "/user/getUser/";

	/** 我的米兜通道 */
	public static String MIDOU_CHANNEL = URL + "/Channel/getMyDeviceChannel/";
	/** 地区列表 */
	public static String CIYT_LIST = URL + "/user/region/";
	/** 我的录音方法 */
	public static String MY_VOICE_LIST = URL + "/preservedVoices/index/";
	/** 好友列表 */
	public static String FRIEND_LIST = URL + "/Friend/friendList";
	/** 好友信息 */
	public static String FRIEND_INFO = URL + "/Friend/getFriend/";

	/** 手机联系人 */
	public static String GETPHONECONTACTS = URL + "/friend/getPhoneContacts";

	/******************* ↓↓↓↓↓ 收藏界面 ↓↓↓↓↓ **********************/
	/** 全部收藏展示 */
	public static String ALLsTORY_SHOWCANG = URL + "/Story/collect";
	/** 全部收藏播放 */
	public static String DOWNlOAD_PLAY = URL + "/DeviceStory/sendSingleStory";

	/******************* ↑↑↑↑↑ 收藏界面 ↑↑↑↑↑ **********************/

	/****************** ↓↓↓↓↓ 云收藏 ↓↓↓↓↓ ***********************/
	/** 每日故事 */
	public static String EVERYDAY_STORY = URL + "/LiveStory/todayShow/";

	/**
	 * Ends in a slash, so a value appended to it becomes the last path segment. For example,
	 * appending 42 gives URL + "/channel/show/42".
	 */
	public static String CHANNEL_INFO = URL + "/channel/show/";

	/** 创建米兜圈 */
	public static String CREATE_MIDOU_CIRCLE = URL + "/midouCircle/create";

	/** 同意加好友、创建通道时接受接口 */
	public static String ACCEPT_FRIEND_ADD = URL + "/friend/agree/";
	/** 删除好友 */
	public static String DELETE_FRIEND = URL + "/Friend/remove/";

	/** 米兜申请 */
	public static String UP_MAC_ADDRESS = URL + "/CustodyRelation/Build";

	/** 删除 收藏故事 */
	public static String DELETE_SAVE_STROY = URL + "/Story/del";

	/** 云收藏 专辑列表加载 */
	public static String CLOUD_COLLECTION_LIST = URL + "/Album/index";

	/** 移动收藏故事到专辑 */
	public static String MOVE_STORY = URL + "/Story/change";

	/** 选择的收藏故事下载到米兜 */
	public static String STORY_DOWNLOAD_MIDOU = URL + "/DeviceStory/sendStory";

	/****************** ↑↑↑↑↑ 云收藏 ↑↑↑↑↑ ***********************/
	/** 收藏 故事详情展示 */
	public static String STORY_INFO = URL + "/Story/show/";

	/**
	 * Shares the /Story/ resource with STORY_INFO and DELETE_SAVE_STROY and, like STORY_INFO, ends
	 * in a slash so an appended value forms the final segment.
	 */
	public static String COLLECTION_STROY_LIST = URL + "/Story/index/";

	/**
	 * Same trailing-slash form as STORY_INFO, but under the LiveStory resource that EVERYDAY_STORY
	 * and the more-story lists below also use.
	 */
	public static String SEARCHSTORY_INFO = URL + "/LiveStory/show/";

	/** APP与米兜聊天列表。 */
	public static String MIDOU_CHANILE_LIST = URL + "/Channel/index/";
	/** 米兜的资料 */
	public static String CITACT_MIODU_INFO = URL + "/Device/show/";
	/** 探听宝宝通道 */
	public static String LOOK_MIDOU_CHANILE_LIST = URL + "/Channel/getMyDeviceChannel/";
	/** 正常绑定米兜 **/
	public static String BIAND_MIDOU_HAVE = URL + "/CustodyRelation/buildForDevice";
	/** 取好友资料 */
	public static String GET_FRIEND_INFO = URL + "/User/getInfo/";
	/** 修改好友备注名 */
	public static String MODIFY_FRIEND_NAME = URL + "/Friend/update/";
	/** 保存通道 */
	public static String CHANILE_LIST_INFO = URL + "/channel/saveChannel";

	/** 修改通道 备注名 */
	public static String MODIFY_CHANNLE_NAME = URL + "/channel/update/";
	/** 得到通道列表成员资料 */
	public static String GET_CHANNLE_INFO_LIST = URL + "/Channel/linkman/";
	/** 创建通道 */
	public static String ADD_FRIEND_TO_CHANNLE = URL + "/Channel/create/";
	/** 退出通道 */
	public static String EXIT_CHANNLE = URL + "/channel/quit/";
	/** 修改个人资料 */
	public static String PERSONREMARK = URL + "/user/update";

	/**
	 * Same path as VERIFYASKFOR except that Friend is capitalised here. Java compares strings
	 * case-sensitively, so the two are not equal under equals().
	 */
	public static String ADD_FRIEND_FORcON = URL + "/Friend/askFor";
	/** 修改米兜资料 */
	public static String updata_MIDOU_INFO = URL + "/device/update/";

	/** 修改米兜头像 */
	public static String MODIFY_BABY_PIC = URL + "/Device/avatar/";

	/** 米兜可添加用户的接口 */
	public static String MIDOU_ADD_FRIEND_LIST = URL + "/channel/linkmanForDevice/";

	/** 修改米兜通道备注名 */
	public static String MODIFY_MIDOU_CHANNEL_ID = URL + "/Channel/changeRemark";

	/** 米兜通道配置信息 */
	public static String GET_MIDOU_CHANNEL_INFO = URL + "/Channel/config";

	/** 米兜通道配置修改 */
	public static String CHANNEL_CHANGE = URL + "/Channel/change";

	/** 同意通道申请 */
	public static String CHANNEL_ACCEPT = URL + "/channel/agree/";

	/** 获取米兜留言 */
	public static String GET_LIS_BABY_MSG = URL + "/Message/getChannelMessage/";
	/** 米兜录音方法 */
	public static String MY_VOICE = URL + "/preservedVoices/create";

	/**
	 * 米兜关机
	 */
	public static String MIDOU_OFF = URL + "/Device/shutdown/";
	/**
	 * 解绑米兜
	 */
	public static String UNBIND_DEVICE = URL + "/CustodyRelation/unBuild";

	/** 添加辅助人 */
	public static String ADD_HELPER = URL + "/CustodyRelation/Assistant";
	/** 米兜列表 */
	public static String MIDOU_LIST = URL + "/Device/index";
	/** 获取离线留言 */
	public static String GET_OLD_MSG = URL + "/Message/getOffLineMessage/";
	/** 不再播放 */
	public static String NO_PLAY = URL + "/DeviceStory/setPlayList";

	/**
	 * Unlike the delete paths DEL, ALBUMDEL and DEL_MY_VOICE, it has no trailing slash. Appending
	 * 5 directly would give "/DeviceStory/del5" rather than a new segment.
	 */
	public static String DELE_MIDOU_STORY = URL + "/DeviceStory/del";
	/** 获取设备存储容量 */
	public static String GET_DEVICE_SPACE = URL + "/Device/getSpace/";

	/** 删通道 */
	public static String DEL_CHANEL = URL + "/channel/quit/";

	/** 删除通道 */
	public static String DEL_CHANEL_ACC = URL + "/channel/delTempChannel/";

	/** 告诉我们 */
	public static String TELL_OUR = URL + "/Report/create";

	/**
	 * Ends in a slash so an appended value becomes the last segment, under the same friend
	 * resource as ACCEPT_FRIEND_ADD.
	 */
	public static String WAIT_ACCEPT = URL + "/friend/delTemp/";

	/** 米兜圈收藏接口 */
	public static String MIDOU_CIRCLE_COLLECTION = URL + "/midouCircle/collect/";

	/** 获取我的录音 */
	public static String GET_MY__VOICE_LIST = URL + "/preservedVoices/";

	/** 删除我的录音 */
	public static String DEL_MY_VOICE = URL + "/preservedVoices/del/";

	/** 更新我的录音 */
	public static String UPDATE_MY_SAVE_VOICE = URL + "/preservedVoices/update/";

	/** 云收藏 故事圈 */
	public static String STORY_CICYCLE_LIST = URL + "/StoryCircle/index/";

	/** 云收藏 故事圈 故事展示 */
	public static String STORY_CICYCLE_INFO = URL + "/StoryCircle/show/";

	/** 云收藏 故事圈获取单个故事信息 */
	public static String STORY_CIRCLE_STORY_INFO = URL + "/storyCircle/detail/";
	/** 官方留言接口 */
	public static String GETSYSTEM_NOTICE = URL + "/SystemNotice/getSystemNotice/";

	/**
	 * Its lowercase device segment differs from the Device used by MIDOU_OFF and GET_DEVICE_SPACE.
	 * Each string keeps the casing written here, and it ends in a slash like them.
	 */
	public static String MODIF_SAVEPOWER = URL + "/device/powerSaving/";
	/** 修改正在播放列表 */
	public static String CHANGE_MIDOU_PLAY_LIST = URL + "/deviceStory/change";
	/** 米兜消息解码 */
	public static String MIDOU_VOICE_DECODE = URL + "/Message/decodeMessage";
	/** 检查更新 */
	public static String CHENK_ERSION = URL + "/Version/check";

	/**
	 * Differs from CHANILE_LIST_INFO in its last segment and in having a trailing slash.
	 */
	public static String SAVE_MAIL_LIST = URL + "/channel/save/";
	/**
	 * 快乐童年故事
	 */
	public static String HAPPY_YOUNG_YEAR = URL + "/LiveStory/kuailetongnian";
	/**
	 * 美丽夕阳故事
	 */
	public static String BEAUTIFUL_SUN = URL + "/LiveStory/zuimeixiyang";
	/**
	 * 童年故事的更多故事列表
	 */
	public static String YONGUYEAR_MORE = URL + "/LiveStory/moreChildren";
	/**
	 * 美丽夕阳的更多故事列表
	 */
	public static String BEAUTIFUL_SUN_MORE = URL + "/LiveStory/moreOldAge";

	/**
	 * 获取二维码
	 */
	public static String GET_ERCODE = URL + "/version/inter";

	/** 米兜申请 */
	public static String UP_MAC = URL + "/CustodyRelation/autoBuild";

	/** 用户反馈 */
	public static String USER_FEEDBACK = URL + "/help/index";

	/** 网络配置帮助 */
	public static String NET_HLEP = URL + "/help/ipconfig";

	/** 获取米兜监听宝宝的信息 */
	public static String MIDOU_LISTEN_BABY = URL + "/channel/deviceChannel/";
}
