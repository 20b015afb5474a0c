package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.example.midou.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.JsonValidator;
import com.alnevan.midou.MenuFunction.activity.MainActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.chatBean.ChatInfoBean;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.DBMethod;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.PlaySound;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.VibratorUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * The methods and nested classes that do the work are static; an instance exists so that the
 * constructor can publish the activity, the context and the user id that the static code reads.
 */
public class MIDouTcpClient {

	/**
	 * True while the current connection should keep reading. readMsg tests it at the top of every
	 * round. It is cleared by a failed send, by the heartbeat thread leaving its loop, by
	 * CloseTcp, and by a read error on the live socket.
	 */
	public static boolean threadRun;
	/**
	 * The single live connection. Each reader thread compares the socket it captured with this
	 * field by identity to learn whether a reconnect or logout has replaced it. Setting the field
	 * to null is how several paths signal that the connection is gone, and it is what the watchdog
	 * polls for.
	 */
	public static Socket socket;
	public static int mNotificationId = 1;
	/**
	 * User id read once in the constructor and used as the prefix of per-user preference keys such
	 * as msglastTime and sys_notice_id. Before the constructor runs it is null, and string
	 * concatenation then builds those keys with the prefix "null".
	 */
	private static String ownId;
	static int connetNum = 0;
	public boolean isMidou = true;
	public boolean noMidoiu = false;

	/**
	 * Scratch fields for the message being handled. readMsg and saveMsgToDB overwrite
	 * chatInfoBean, to_id, list and res for each frame, and MsgTell and GetchanlInfo read them
	 * afterwards. That is why GetchanlInfo snapshots them when its request is created and swaps
	 * them back in when the reply arrives.
	 */
	private static String to_id;
	private static ChatInfoBean chatInfoBean;
	/**
	 * userId, nickName, avatar1 and note carry a type-41 friend request from readMsg into
	 * saveFriendrequest, which takes no arguments and reads only these statics.
	 */
	private static String userId;
	private static String nickName;
	private static String avatar1;
	private static String note;
	private static String s;
	private static List<String> list;
	/**
	 * Type field of the latest frame. saveFriendrequest and saveBack use it as the messageType
	 * they look up, so each must run while the frame that called it is still the latest.
	 */
	private static int type;
	private static String avatar;
	private static String shock;
	private static String nick_name;
	/**
	 * Holds whatever AppisFront.isApplicationBroughtToBackground returned for the latest frame
	 * that had a context. MsgTell and the type-22 notification run only when it is true.
	 */
	private static boolean isfront;
	private static AudioManager manager;
	private static String playVoice;
	private static NotificationManager mNotifyMgr;
	/**
	 * Notification text chosen by MsgTell from the message kind. Kinds other than 0, 1 and 2 leave
	 * the text from the previous notification in place.
	 */
	public static String pustMsg;
	private static int create_time;
	/**
	 * Channel name and avatar taken from the channel-info reply in GetchanlInfo. They are written
	 * into new or updated chat-list rows for that group.
	 */
	private static String remark;
	private static String avatar3;
	/**
	 * Chat-list rows for the group in to_id, looked up first with messageType 10 and then with 2.
	 * The messageType of the first entry chooses which row the following updateAll touches.
	 */
	private static List<Category> categories;

	/**
	 * Set by the constructor. readMsg skips the sound and foreground checks while context is null.
	 * Notifications use it without a check, and most logout paths start LoginActivity through
	 * mActivity.
	 */
	private static Context context;
	private static String res;
	private static String name;

	private static Activity mActivity;
	private static DataInputStream dataInputStream;
	private static int code = 1;

	/**
	 * userId1, nickName1, note1, type1 and avatar2 carry a type-43 reply from readMsg into
	 * saveBack. avatar2 also supplies the default head image in saveAddChannle.
	 */
	private static String userId1;
	private static String nickName1;
	private static String note1;
	private static String type1;
	private static Vibrator vibrator;
	private static String avatar2;
	private static Notification notification;

	/**
	 * Must run before connectServer: it fills the static context, activity and ownId that the
	 * frame handlers, the notifications and the per-user preference keys depend on. Creating a
	 * second instance replaces these values for every running thread.
	 */
	public MIDouTcpClient(Activity mActivity, Context context) {
		MIDouTcpClient.context = context;
		MIDouTcpClient.mActivity = mActivity;
		ownId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
	}

	/**
	 * 连接服务器
	 * 
	 * @param ip
	 * @param port
	 */
	public static void connectServer(String ip ,int port) {

		// Read once per connect. The login frame and the notice-sync frame below are sent only
		// when a user id is stored.
		final String userId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		try {
			LogUtil.d(PushApplication.context, "上-------------------------："
					+ socket);
			// Any previous socket is closed first. Its reader thread then either sees socket !=
			// readSocket or gets a read error, and stops without touching the new connection's
			// state.
			if (socket != null) {
				LogUtil.d(PushApplication.context, "下-------------------------："
						+ socket);
				socket.close();
				socket = null;
			}
			if (socket == null) {
				socket = new Socket();
				SocketAddress isa = new InetSocketAddress(ip, port);
				// Connects with a 2000 ms timeout. A refused or slow connect throws into the outer
				// catch, which clears socket and may start the reconnect watchdog.
				socket.connect(isa,2000);

				CommonUtil.ISCONNCT = true;
				boolean isConnected = socket.isConnected();
				LogUtil.d(PushApplication.context, "Socket是否连接----------------------"
						+ isConnected);
				// 登陆
				if (isConnected) {
					// Removing isAgainTcp marks a fresh connection. checkTcp sets it to "1" when
					// its reply requires missed messages to be pulled again.
					SharedPreUtil.removeString(PushApplication.context,
							"isAgainTcp");
					// CHECKTCP lets a watchdog start only once. The new thread clears the flag as
					// soon as it runs and then loops forever, so later connects skip this block.
					if (CommonUtil.CHECKTCP) {
						new Thread(){
							public void run() {
								super.run();
								try {
									CommonUtil.runOnUIThread(new Runnable() {
										@Override
										public void run() {

										}
									});
									LogUtil.d(PushApplication.context,
											"重连tcp线程创建了  第一次连接超时");
									CommonUtil.CHECKTCP = false;
									// Every 10 seconds: if the socket is missing or not connected
									// and a user id is stored, posts to the server over HTTP with
									// empty parameters. checkTcp's reply then decides between a
									// logout and a pull of missed messages.
									while (true) {

										String userID = SharedPreUtil
												.getString(
														PushApplication.context,
														CommonUtil.USER_ID,
														null);
										LogUtil.d(PushApplication.context,
												"socket------:"+socket);
										LogUtil.d(PushApplication.context,
												"userID------:"+userID);
										if (socket == null
												|| !socket.isConnected()) {
											// 判断是否登陆了
											if (userID != null) {
												CommonUtil.runOnUIThread(new Runnable() {
													@Override
													public void run() {

													}
												});
												LogUtil.d(PushApplication.context,
														"检测tcp方法开始-----------------");
												new checkTcp().sendOkHttpPost(
														PushApplication.context,
														URLData.MODIFY_FRIEND_NAME,
														new HashMap<String, Object>());
											}

										}

										sleep(10000);
									}

								} catch (Exception e) {
									e.getStackTrace();
								}
							}
						}.start();

					}
					// threadRun must be true before readMsg starts, because the reader tests it
					// before its first read.
					threadRun = true;
					LogUtil.d(PushApplication.context, "tcp登录  userid :"
							+ userId);
					if (userId != null) {
						// Login frame: type 21, receiver 0, with the user id as both the body text
						// and the numeric sender field.
						sendMsgToServer(userId, 0, 21, userId);
					}
					// The last system-notice id, saved by the type 41, 702 and 1002 handlers under
					// ownId plus sys_notice_id, is sent as a type-25 frame. When no id is saved,
					// the body is "0".
					String noticeID = SharedPreUtil.getString(
							PushApplication.context, ownId + "sys_notice_id",
							null);
					if (userId != null) {
						if (noticeID != null) {
							sendMsgToServer("" + noticeID, 0, 25, userId);
						} else {
							// 没有数据
							sendMsgToServer("0", 0, 25, userId);
						}
					}
					// The reader starts only after both frames are written. It reads from the
					// socket captured at this moment.
					readMsg();
					LogUtil.d(PushApplication.context, "读取到的消息是：---------" + s);
				} else {
					CommonUtil.ISCONNCT = true;
					threadRun = false;
				}

				// CHECK gates the heartbeat thread the same way CHECKTCP gates the watchdog. The
				// thread always sends through whatever the static socket is at that time, so one
				// heartbeat serves all later connections.
				if (CommonUtil.CHECK) {
					// 启动一个心跳线程  不断地给服务器发送心跳数据
					new Thread() {
						@Override
						public void run() {
							try {
								CommonUtil.CHECK = false;
								LogUtil.d(PushApplication.context,
										"发送心跳的线程创建了---------------");
								// Loops until logout sets isout. Each round sends a type-1 frame
								// whose body is the stored msglastTime of the current user, then
								// waits 30 seconds. When no time is stored the body is null and
								// sendMsgToServer sends nothing that round.
								while (!CommonUtil.isout) {
									SharedPreUtil.getString(
											PushApplication.context,
											CommonUtil.USER_ID, null);
									LogUtil.d(PushApplication.context,
											"正在发送心跳------------------");
									String msglastTime = SharedPreUtil
											.getString(
													PushApplication.context,
													SharedPreUtil
															.getString(
																	PushApplication.context,
																	CommonUtil.USER_ID,
																	null)
															+ "msglastTime",
													null);
									SharedPreUtil.getString(
											PushApplication.context, "lastid",
											null);

									sendMsgToServer(
											msglastTime,
											1,
											1,
											SharedPreUtil
													.getString(
															PushApplication.context,
															CommonUtil.USER_ID,
															null));

									LogUtil.d(
											PushApplication.context,
											"心跳最后的时间："
													+ SharedPreUtil
															.getString(
																	PushApplication.context,
																	"msglastTime",
																	null));
									sleep(30000);

								}
								LogUtil.d(PushApplication.context,
										"发送心跳 退出 ；；；；；；");
								// Leaving the loop clears threadRun and the socket, which also
								// ends the reader at its next identity check.
								threadRun = false;
								socket = null;

							} catch (Exception e) {
								threadRun = false;
								e.printStackTrace();
								LogUtil.d(PushApplication.context, "心跳线程异常");
							}
						}
					}.start();
				}
			}
		} catch (Exception ex) {
			LogUtil.d(PushApplication.context, "socket连接异常----" + ex.toString());
			CommonUtil.runOnUIThread(new Runnable() {
				@Override
				public void run() {

				}
			});
			// The failed socket is dropped so the watchdog's null check sees the connection as
			// missing.
			socket = null;

			// 启动一个异常重连的线程
			if (CommonUtil.CHECKTCP) {
				// The same watchdog as above, started here when a connect fails. It polls every 30
				// seconds instead of 10 and uses sendHttpUtilsPost instead of sendOkHttpPost.
				new Thread(){
					public void run() {
						super.run();
						try {
							CommonUtil.runOnUIThread(new Runnable() {
								@Override
								public void run() {

								}
							});
							LogUtil.d(PushApplication.context,
									"重连tcp线程创建了  第一次连接超时");
							CommonUtil.CHECKTCP = false;
							while (true) {

								String userID = SharedPreUtil
										.getString(
												PushApplication.context,
												CommonUtil.USER_ID,
												null);
								LogUtil.d(PushApplication.context,
										"socket------:"+socket);
								LogUtil.d(PushApplication.context,
										"userID------:"+userID);
								if (socket == null
										|| !socket.isConnected()) {
									// 判断是否登陆了
									if (userID != null) {
										CommonUtil.runOnUIThread(new Runnable() {
											@Override
											public void run() {

											}
										});
										LogUtil.d(PushApplication.context,
												"检测tcp方法开始-----------------");
										new checkTcp().sendHttpUtilsPost(
												PushApplication.context,
												URLData.MODIFY_FRIEND_NAME,
												new HashMap<String, Object>());
									}

								}

								sleep(30000);
							}

						} catch (Exception e) {
							e.getStackTrace();
						}
					}
				}.start();

			}
		}

	}
	

	/**
	 * 获取tcp状态
	 * 
	 * @return 连接已断开时为true
	 * @throws IOException
	 */
	public static boolean getTcpState() throws IOException {
		// Probes the link by sending one urgent byte. Any exception, including a
		// NullPointerException for a null socket, counts as disconnected: the socket is closed and
		// cleared, ISCONNCT becomes false and true is returned. A probe that goes through returns
		// false.
		boolean b_ = false;
		try {
			socket.sendUrgentData(0xFF);
		} catch (Exception e) {
			b_ = true;
			LogUtil.d(PushApplication.context, "tcp断开");
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e1) {
					e1.getStackTrace();
				}
				socket = null;
			}
			try {
				socket = null;
				CommonUtil.ISCONNCT = false;
			} catch (Exception e1) {
				e1.getStackTrace();
			}
		}

		return b_;
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 *            消息内容
	 * @param ReceiverId
	 *            要发送的人
	 * @param msgType
	 *            消息类型   1：心跳包；21：登录
	 */
	public static void sendMsgToServer(String msg, int ReceiverId, int msgType,
			String userId) {
		LogUtil.d(PushApplication.context, "开始登录----------------------");
		// A null msg is skipped without any output, which is how heartbeats are dropped when no
		// time is stored. The body is encoded with the platform default charset. The frame is
		// written only while the socket exists and is not closed; otherwise nothing happens.
		if (msg != null) {
			try {
				byte[] body = msg.getBytes();
				if (socket != null && !socket.isClosed()) {
					OutputStream outputStream = socket.getOutputStream();
					// The length field counts encoded bytes, not characters. For example, the body
					// "123" is three bytes and gives {0,0,0,3}.
					byte[] tempBody = sendMsg(body.length);
					// 协议版本号
					byte[] tempVersion = sendMsg(1);
					// 消息类型：心跳、登录等
					byte[] tempType = sendMsg(msgType);

					// Only the low 32 bits of the millisecond clock fit the field, so the value
					// wraps and may be negative. ByteBuffer writes it big-endian, the same byte
					// order sendMsg produces for the other fields.
					int timesCode = (int) System.currentTimeMillis();

					byte[] tempTimeStamp = ByteBuffer.allocate(4).putInt(timesCode).array();
					// 消息来源用户Id
					byte[] tempFrom = new byte[4];
					// With no user id the sender field stays four zero bytes. A non-numeric id
					// throws NumberFormatException, and the catch below handles it by closing the
					// connection.
					if (userId != null) {
						tempFrom = sendMsg(Integer.valueOf(userId));
					}
					// 消息目的用户Id
					byte[] tempTo = sendMsg(ReceiverId);
					// 消息优先级
					byte[] tempPriority = sendMsg(1);
					// 消息重复次数
					byte[] tempNum = sendMsg(1);
					// 是否多文件发送
					byte[] tempSn = sendMsg(0);

					byte[] allBytes = getAllBytes(tempVersion,tempType,tempTimeStamp, tempFrom, tempTo,
							tempPriority, tempNum, tempSn, body);
					int lengthCode = allBytes.length;
					sendMsg(lengthCode);

					// Final layout: version, body length, type, timestamp, sender, receiver,
					// priority, packet count, SN, then the body, 36 header bytes in all. For
					// example, a login for user 7 is 36 + 1 bytes, and its type field is
					// {0,0,0,21}.
					byte[] allParamsBytes = getAllParamsBytes(tempVersion,tempBody,
							tempType, tempTimeStamp, tempFrom, tempTo,
							tempPriority, tempNum, tempSn, body);
					int length = allParamsBytes.length;
					allParamsBytes = getAllParamsBytes(tempVersion,tempBody,tempType,
							tempTimeStamp, tempFrom, tempTo, tempPriority,
							tempNum, tempSn, body);
					// length equals the array size, so the whole frame is written in one call
					// before the flush.
					outputStream.write(allParamsBytes, 0, length);
					outputStream.flush();
				}
			} catch (Exception e) {
				// Any send failure ends the connection: threadRun goes false and the socket is
				// closed and cleared. The blocked reader then fails its read, and the watchdog
				// finds a missing socket on its next round.
				e.printStackTrace();
				LogUtil.d(PushApplication.context, "发送登录异常：" + e.getStackTrace());
				threadRun = false;
				try {
					if (socket != null) {
						socket.close();
						socket = null;
						LogUtil.d(PushApplication.context, "异常后---------------------："
								+ socket);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * 将整数转换成为四个字节
	 * 
	 * @param len
	 * @return
	 */
	public static byte[] sendMsg(int len) {
		// Writes len as four big-endian bytes by taking base-256 digits from the right. Example:
		// 300 puts 44 at index 3 and 1 at index 2, giving {0,0,1,44}. A negative len fails the
		// first test, so only its low byte lands at index 3 and the rest stay zero; -1 becomes
		// {0,0,0,255}.
		byte[] buffer = new byte[4];
		int f;
		for (int i = 0; i < 4; i++) {
			if (len >= 256) {
				f = len % 256;
				len = len / 256;
				buffer[3 - i] = (byte) f;
			} else {
				buffer[3 - i] = (byte) len;
				len = 0;
			}
		}
		return buffer;
	}

	/**
	 * 开启读取消息线程
	 */

	public static void readMsg() {
		// The thread keeps the socket it was started for. Comparing that with the static socket
		// each round lets a reconnect or logout retire this thread without affecting the new
		// connection.
		final Socket readSocket = socket;
		new Thread() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(readSocket.getInputStream());
					// Frames are handled one at a time with a one-second sleep after each, so a
					// burst is drained at no more than one frame per second.
					while (threadRun) {
						LogUtil.d(PushApplication.context, "正在读取消息-------------------");
						LogUtil.d(PushApplication.context, "CommonUtil-------------------:"+CommonUtil.isout);
						byte bytes[];// 缓冲按包长分配
						// 如果应用退出，那么结束线程
						if (!CommonUtil.isout) {
							threadRun = true;
						} else {
							threadRun = false;
							socket = null;
						}

						// 已退出或已重连：新连接有它自己的读线程
						if (socket != readSocket) {
							break;
						}
						LogUtil.d(PushApplication.context, "子线程在不断读取消息---------");

						// readFully blocks until all 36 header bytes arrive, and throws
						// EOFException if the stream ends first, which ends the thread through the
						// catch. The body length is the second header field. For example, header
						// bytes 4 to 7 of {0,0,0,120} make a 156-byte buffer, and the second
						// readFully fills its last 120 bytes.
						byte[] header = new byte[36];
						in.readFully(header);
						int bodyLength = get(subBytes(header, 4, 8));
						bytes = new byte[36 + bodyLength];
						System.arraycopy(header, 0, bytes, 0, 36);
						in.readFully(bytes, 36, bodyLength);
						int len = bytes.length;
						// 数据包的结构：[4位version + 4位body长度 + 4位type +
						// 4位timeStamp + 4位from + 4位to + 4位priority +
						// 4位packetNum + 4位SN + body]

						synchronized (MIDouTcpClient.class) {
						// This block runs under the class lock. GetchanlInfo.handlerUrlSuccess
						// takes the same lock while it swaps the scratch fields, so a channel-info
						// reply cannot run in the middle of a frame.
						if (len != -1) {
							double valueOne = 0.0;
							double valueTwo = 0.0;
							double valueThree = 0.0;
							double valueFour = 0.0;
							double valueFive = 0.0;
							double valueSix = 0.0;
							double valueSeven = 0.0;
							double valueEight = 0.0;
							double valueNine = 0.0;

							byte[] byteOne = subBytes(bytes, 0, 4);
							byte[] byteTwo = subBytes(bytes, 4, 8);
							byte[] byteThree = subBytes(bytes, 8, 12);
							byte[] byteFour = subBytes(bytes, 12, 16);
							byte[] byteFive = subBytes(bytes, 16, 20);
							byte[] byteSix = subBytes(bytes, 20, 24);
							byte[] byteSeven = subBytes(bytes, 24, 28);
							byte[] byteEight = subBytes(bytes, 28, 32);
							byte[] byteNine = subBytes(bytes, 32, 36);

							// The body length is read again from the assembled buffer and kept
							// within the bytes actually present, so the subBytes call for the body
							// never runs past the array.
							int lenth = get(byteTwo);
							LogUtil.d(PushApplication.context,
									"byte two ----------:" + lenth);
							// 消息体长度不能超过实际读取到的数据
							if (lenth < 0 || lenth > len - 36) {
								lenth = Math.max(0, len - 36);
							}

							// The body bytes become res through the default charset. Every branch
							// below parses res or stores it.
							byte[] byteTen = subBytes(bytes, 36, 36 + lenth);
							// type is stored in the static field and in the CateType preference
							// before dispatch, so saveFriendrequest and saveBack see the type of
							// the frame that called them.
							type = get(byteThree);
							LogUtil.d(PushApplication.context,
									"收到消息的类型 ----------:" + type);
							SharedPreUtil.putInt(PushApplication.context,
									"CateType", type);

							res = new String(byteTen);
							LogUtil.d(PushApplication.context, "消息内容：" + res);

							// isfront is refreshed only while a context is known. Without one, the
							// value from an earlier frame stays.
							if(context!=null){
								isfront = AppisFront
										.isApplicationBroughtToBackground(context);
							}

							if(context!=null){
								manager = (AudioManager) context
										.getSystemService(context.AUDIO_SERVICE);
							}

							// 根据设置播放声音或震动
							if (type != 21) {
								// Type 21 frames skip this sound and vibration step. PLAY_VOICE
								// and SHOCK must both be stored as "true" or "false": a missing
								// one makes equals throw, and the outer catch then ends the read
								// thread. When both are "false", nothing plays.
								if(manager!=null){
									playVoice = SharedPreUtil.getString(
											PushApplication.context, CommonUtil.PLAY_VOICE,
											null);
									shock = SharedPreUtil.getString(
											PushApplication.context, CommonUtil.SHOCK, null);

									if (playVoice.equals("true")
											&& shock.equals("false")) {
										// 播放声音
										if(context!=null){
											PlaySound.soundRing(context);
										}

									} else if (playVoice.equals("false")
											&& shock.equals("true")) {
										// 震动
										VibratorUtil.VibrateLong(mActivity,false);

									} else if (playVoice.equals("true")
											&& shock.equals("true")) {
										// 震动和声音
										PlaySound.soundRing(context);
										VibratorUtil.VibrateLong(mActivity,false);
									}
								}

							}
							
							// Types 31, 32 and 33 all go through saveMsgToDB with mtype 33. That
							// value later keeps GetchanlInfo from renaming an updated row.
							if (type == 31 || type == 32 || type == 33) {
								saveMsgToDB(res, 33);
							} else if (type == 1004) {
								// Type 1004: the body's msg field is rebroadcast under the action
								// android.intent.action.SMART. Parse errors are swallowed in this
								// branch, so a bad body does not end the reader.
								LogUtil.d(PushApplication.class, "配网广播--------");
								try {
									JSONObject object = new JSONObject(res);
									String msg = object.getString("msg");
									Intent intent = new Intent("android.intent.action.SMART");
									intent.putExtra("msg", msg);
									PushApplication.context.sendBroadcast(intent);
								} catch (Exception e) {
									e.getStackTrace();
								}
							} else if (type == 34) {
								// Type 34 follows the group branch of saveMsgToDB, but passes 34
								// to GetchanlInfo. A body that JsonValidator rejects is ignored
								// without further work, and errors after parsing are caught inside
								// this branch.
								playVoice = SharedPreUtil.getString(
										PushApplication.context, CommonUtil.PLAY_VOICE,
										null);
								shock = SharedPreUtil.getString(
										PushApplication.context, CommonUtil.SHOCK, null);

								JsonValidator json = new JsonValidator();
								boolean b = json.validate(res);
								Gson gson = new Gson();
								if (b) {
									try {
										// 解析json
										// 更新本地保存的最后一条的聊天信息的时间和id
										chatInfoBean = gson
												.fromJson(res, ChatInfoBean.class);
										SharedPreUtil.putString(
												PushApplication.context, ownId
														+ "msglastTime",
												chatInfoBean.getCreate_time() + "");
										SharedPreUtil.putString(
												PushApplication.context, "lastid",
												chatInfoBean.getMessageId() + "");

										String from_id = chatInfoBean.getFrom_id();
										String to_id2 = chatInfoBean.getTo_id();
										chatInfoBean.getType();
										list = new ArrayList<String>();
										
										LogUtil.d(PushApplication.context,
												"咪豆发来的消息     from id :" + from_id);
										LogUtil.d(PushApplication.context,
												"咪豆发来的消息  to id   2:" + to_id2);

										List<Category> findAll1;
										// Rows for the group id are looked up first as messageType
										// 10, and as messageType 2 only when none exist. list
										// receives their userIds, so it contains to_id exactly
										// when such a row exists.
										findAll1 = DataSupport
												.where("ownId = ? and messageType =? and userId=?",
														SharedPreUtil
																.getString(
																		PushApplication.context,
																		CommonUtil.USER_ID,
																		null), "10",
														to_id2).find(Category.class);
										if (findAll1 == null
												|| findAll1.size() == 0) {
											findAll1 = DataSupport
													.where("ownId = ? and messageType =? and userId=?",
															SharedPreUtil
																	.getString(
																			PushApplication.context,
																			CommonUtil.USER_ID,
																			null), "2", to_id2)
													.find(Category.class);
										}
										for (Category category : findAll1) {
											list.add(category.getUserId());
										}

										to_id = chatInfoBean.getTo_id();
										HashMap<String, Object> params = new HashMap<String, Object>();
										// Known group: its row is updated in place. The unread
										// count comes from the first row with this userId,
										// whatever its messageType; a count of 4, for example,
										// becomes 5.
										if (list.contains(to_id)) {
											// 群聊：更新 messageType 为10或2的条目
											List<Category> findAll = DataSupport
													.select("unreadMessageCount")
													.where("userId=? and ownId = ?",
															to_id,
															SharedPreUtil
																	.getString(
																			PushApplication.context,
																			CommonUtil.USER_ID,
																			null))
													.find(Category.class);
											Category category = findAll.get(0);
											ContentValues values = new ContentValues();
											values.put(
													"messageTime",
													(chatInfoBean.getCreate_time() + ""));
											values.put(
													"unreadMessageCount",
													category.getUnreadMessageCount() + 1);
											values.put("messageContent",
													chatInfoBean.getMessage());
											values.put("voiceTime",
													chatInfoBean.getSize());
											values.put("messageId",
													Integer.valueOf(chatInfoBean.getMessageId()));
											values.put("type",
													Integer.valueOf(chatInfoBean.getMsg_type()));
											chatInfoBean.getFrom_type();

											String type2 = chatInfoBean.getType(); // 群聊
											String myId = SharedPreUtil
													.getString(
															PushApplication.context,
															CommonUtil.USER_ID, null);
											// categories is refreshed only when the message type
											// is "2". The update below takes its messageType from
											// the first entry, so a type-10 row wins over a type-2
											// row.
											if (type2.equals("2")) {
												categories = DataSupport
														.where("ownId = ? and messageType = ? and userId= ?",
																myId, "10", to_id + "")
														.find(Category.class);
												if (categories == null
														|| categories.size() == 0) {
													categories = DataSupport
															.where("ownId = ? and messageType = ? and userId= ?",
																	myId, "2",
																	to_id + "")
															.find(Category.class);
												}
											}
											DataSupport
													.updateAll(
															Category.class,
															values,
															"userId = ? and ownId =? and messageType = ?",
															to_id,
															SharedPreUtil
																	.getString(
																			PushApplication.context,
																			CommonUtil.USER_ID,
																			null),
															categories.get(0)
																	.getMessageType()
																	+ "");
											// The stored message copies the frame's fields. Its
											// type becomes 10 when the group has a messageType-10
											// row, and is otherwise the frame's own type.
											// msglastTime and lastid are written both before and
											// after the save.
											MessagePo message = new MessagePo();
											message.setCreate_time(chatInfoBean
													.getCreate_time());
											SharedPreUtil
													.putString(
															PushApplication.context,
															ownId + "msglastTime",
															chatInfoBean
																	.getCreate_time()
																	+ "");
											SharedPreUtil.putString(
													PushApplication.context,
													"lastid", chatInfoBean
															.getMessageId() + "");
											message.setSize(Integer
													.valueOf(chatInfoBean
															.getSize()));
											chatInfoBean.getMessage();
											message.setMessage(chatInfoBean
													.getMessage());
											message.setFrom_id(Integer
													.valueOf(chatInfoBean
															.getFrom_id()));
											message.setMsg_type(Integer
													.valueOf(chatInfoBean
															.getMsg_type()));
											if (type2.equals("2")) {
												List<Category> findAll3 = DataSupport
														.where("ownId = ? and messageType = ? and userId= ?",
																myId, "10", to_id + "")
														.find(Category.class);
												if (findAll3.size() > 0) {
													// 助理
													message.setType(10);
												} else {
													message.setType(Integer
															.valueOf(type2));
												}
											} else {
												message.setType(Integer
														.valueOf(type2));
											}
											message.setFrom_type(chatInfoBean
													.getFrom_type());
											// 消息的唯一标识，服务器端返回
											message.setMessage_id(chatInfoBean
													.getMessageId());
											message.setOwn_id(Integer
													.valueOf(SharedPreUtil
															.getString(
																	PushApplication.context,
																	CommonUtil.USER_ID,
																	null)));
											message.setSend(false);
											message.setSystem_time(System
													.currentTimeMillis() + "");
											message.setTo_id(Integer
													.valueOf(chatInfoBean
															.getTo_id()));
											message.setMessage_state(0);
											// Voice messages (msg_type 1) start a DonwLoadVoice
											// download named after create_time before the row is
											// saved. The download runs asynchronously and does not
											// hold up the save.
											if (Integer
													.valueOf(chatInfoBean
															.getMsg_type()) == 1) {
												// 下载语音
												DonwLoadVoice(
														chatInfoBean
																.getCreate_time(),
														chatInfoBean.getMessage());
											}
											message.saveThrows();
											SharedPreUtil
													.putString(
															PushApplication.context,
															ownId
																	+ "msglastTime",
															chatInfoBean
																	.getCreate_time()
																	+ "");
											SharedPreUtil.putString(
													PushApplication.context,
													"lastid", chatInfoBean
															.getMessageId()
															+ "");
											// The notification is posted only when isfront is
											// true. The broadcast below is sent either way.
											if (isfront) {
												MsgTell(from_id);
											}

											Intent intent = new Intent(
													"android.intent.action.MY_BROADCAST");
											intent.putExtra("msg", res);
											PushApplication.context
													.sendBroadcast(intent);
											LogUtil.d(PushApplication.context,
													"群聊    只是更新数据库-------------------");
										} else {
											LogUtil.d(PushApplication.class,
													"当咪豆发来的消息   去获取群信息并进行保存");
											// Unknown group: the row is created later in
											// GetchanlInfo. Its constructor snapshots
											// chatInfoBean, to_id, list and res now, because the
											// next frame overwrites them before the reply arrives.
											new GetchanlInfo(true, 34, from_id)
													.sendHttpUtilsGet(
															PushApplication.context,
															URLData.CHANNEL_INFO + to_id,
															params);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							} else if (type == 41) {
								// 好友请求信息保存
								JSONObject object = new JSONObject(res);
								// Type 41: the sys_notice_id is saved for the next type-25 sync.
								// The sender's fields then go into the statics that
								// saveFriendrequest reads, so they must be set before that call. A
								// JSON error here reaches the outer catch and ends the read
								// thread.
								String sys_notice_id = object
										.getString("sys_notice_id");
								SharedPreUtil.putString(
										PushApplication.context, ownId
												+ "sys_notice_id", sys_notice_id);

								userId = object.getString("userId");
								nickName = object.getString("nickName");
								avatar1 = object.getString("avatar");
								note = object.getString("note");
								saveFriendrequest();
								playVoice = SharedPreUtil.getString(
										PushApplication.context, CommonUtil.PLAY_VOICE,
										null);
								shock = SharedPreUtil.getString(
										PushApplication.context, CommonUtil.SHOCK, null);
							} else if (type == 24) {// 登出

								// Type 24 logs the user out. The socket reference is dropped
								// without closing, and this thread's finally closes readSocket
								// after the next round breaks out. Credentials are removed,
								// nologin24 is set, LoginActivity is started, and isout stops both
								// the reader and the heartbeat.
								if (socket != null) {
									socket = null;
								}
								SharedPreUtil.removeString(
										PushApplication.context, CommonUtil.USER_ID);
								SharedPreUtil.removeString(
										PushApplication.context, CommonUtil.TOKEN);
								SharedPreUtil.putString(
										PushApplication.context, "nologin24", "24");

								Intent intentlog = new Intent(
										PushApplication.context, LoginActivity.class);
								MIDouTcpClient.mActivity.startActivity(intentlog);
								CommonUtil.isout = true;
								ActivityUtils.finishAllActivity();

								playVoice = SharedPreUtil.getString(
										PushApplication.context, CommonUtil.PLAY_VOICE,
										null);
								shock = SharedPreUtil.getString(
										PushApplication.context, CommonUtil.SHOCK, null);

							} else if (type == 702) {
								// 保存team 信息
								saveMiDouTeamMsg(res);

								// saveMiDouTeamMsg has already stored the notice by this point. A
								// body without sys_notice_id throws here after that save, and the
								// exception ends the read thread.
								JSONObject object = new JSONObject(res);
								String sys_notice_id = object
										.getString("sys_notice_id");
								SharedPreUtil.putString(
										PushApplication.context, ownId
												+ "sys_notice_id", sys_notice_id);

							} else if (type == 1003) {

								// 删除助理 ---- 被踢通知
								try {
									// Type 1003: the channel's messageType-10 row is removed. Any
									// messageType-3 row for the same id is replaced by a fresh
									// one, whose avatar comes from the channle-prefixed preference
									// written by saveManager. User info is then refreshed, and
									// errors are swallowed inside this branch.
									JSONObject jsonObject = new JSONObject(res);
									String channelInfoId = jsonObject
											.getString("channelInfoId");
									jsonObject.getString("nickName");
									String deviceNickName = jsonObject
											.getString("deviceNickName");
									jsonObject.getString("deviceId");

									DataSupport.deleteAll(Category.class,
											"messageType = ? and userId=? and ownId = ?",
											"10", channelInfoId,
											SharedPreUtil.getString(
													PushApplication.context,
													CommonUtil.USER_ID, null));

									List<Category> findAll = DataSupport
											.where("messageType = ? and userId= ? and ownId = ?",
													"3", channelInfoId,
													SharedPreUtil.getString(
															PushApplication.context,
															CommonUtil.USER_ID, null))
											.find(Category.class);
									String url = SharedPreUtil.getString(
											PushApplication.context,
											"channle" + channelInfoId, null);
									DataSupport.deleteAll(Category.class,
											"messageType = ? and userId=? and ownId = ?",
											"10", channelInfoId,
											SharedPreUtil.getString(
													PushApplication.context,
													CommonUtil.USER_ID, null));
									if (findAll != null && findAll.size() > 0) {
										DataSupport
												.deleteAll(
														Category.class,
														"messageType = ? and userId=? and ownId = ?",
														"3",
														channelInfoId,
														SharedPreUtil
																.getString(
																		PushApplication.context,
																		CommonUtil.USER_ID,
																		null));
									}
									// The replacement row starts with one unread message, and its
									// time is stored in seconds like the other rows written here.
									Category category = new Category();
									category.setHeadImageUrl(url);
									category.setUserName(deviceNickName);
									category.setMessageContent("已移除你的咪豆管理权限");
									category.setUserId(channelInfoId);
									category.setMessageType(3);
									category.setMessageTime(System
											.currentTimeMillis() / 1000 + "");
									category.setUnreadMessageCount(1);
									category.setOwnId(SharedPreUtil.getString(
											PushApplication.context,
											CommonUtil.USER_ID, null));
									category.saveThrows();
									LogUtil.d(PushApplication.context,
											"添加成功---------------------");

									Intent intent = new Intent(
											"android.intent.action.MY_BROADCAST");
									intent.putExtra("msg", res);
									PushApplication.context.sendBroadcast(intent);
									playVoice = SharedPreUtil.getString(
											PushApplication.context, CommonUtil.PLAY_VOICE,
											null);
									shock = SharedPreUtil.getString(
											PushApplication.context, CommonUtil.SHOCK, null);

									// 更新用户信息
									new GetUserInfo().sendHttpUtilsGet(
											 PushApplication.context,
											URLData.GETINFO +SharedPreUtil.getString(PushApplication.context,
													CommonUtil.USER_ID, null), new HashMap<String, Object>());

								} catch (Exception e) {
									e.getStackTrace();
								}

							} else if (type == 1002) {
								// 总管理员信息保存
								// 助理
								saveManager(res);
								// saveManager has already added or refreshed the messageType-10
								// row. The notice id is saved next, and user info is fetched so
								// MY_JSON stays current.
								JSONObject object0 = new JSONObject(res);
								String sys_notice_id0 = object0.getString("sys_notice_id");
								SharedPreUtil.putString(PushApplication.context, ownId + "sys_notice_id", sys_notice_id0);

								// 顺便获取下用户的数据
								 new GetUserInfo().sendHttpUtilsGet(
										 PushApplication.context,
										URLData.GETINFO +SharedPreUtil.getString(PushApplication.context,
												CommonUtil.USER_ID, null), new HashMap<String, Object>());
							} else if (type == 922) {
								// 硬件升级 返回结果
								new GetUserInfo().sendHttpUtilsGet(
										PushApplication.context,
									URLData.GETINFO +SharedPreUtil.getString(PushApplication.context,
													CommonUtil.USER_ID, null), new HashMap<String, Object>());

								// Type 922: user info has already been requested by this point.
								// The body becomes a row whose messageType is the body's own type
								// field and whose userId is the device id. This JSONObject is
								// built outside the inner try, so a body that cannot be parsed
								// ends the read thread.
								JSONObject jsonObject = new JSONObject(res);
								try {

									int msg_type = jsonObject.getInt("type");
									String timestampe = jsonObject
											.getString("create_time");
									String message = jsonObject
											.getString("message");
									String deviceId = jsonObject
											.getString("device_id");

									Category category = new Category();
									category.setUserName("咪豆更新");
									category.setMessageContent(message);
									category.setMessageType(msg_type);
									category.setUnreadMessageCount(1);
									category.setUserId(deviceId);
									category.setOwnId(SharedPreUtil.getString(
											PushApplication.context,
											CommonUtil.USER_ID, null));
									category.setMessageTime(timestampe);
									category.saveThrows();

									Intent intent = new Intent(
											"android.intent.action.MY_BROADCAST");
									intent.putExtra("msg", "咪豆更新");
									PushApplication.context.sendBroadcast(intent);
									LogUtil.d(PushApplication.context,
											"硬件升级了-------------");

								} catch (Exception e) {
									e.getMessage();

								}

							} else if (type == 22) {
								LogUtil.d(PushApplication.context,
										"咪豆上线  isfront-------:" + isfront);
								// Type 22: when isfront is true, a notification with the fixed id
								// 1 is posted on the UI thread, so repeated events replace one
								// another. Otherwise only a broadcast is sent.
								if (isfront) {
									CommonUtil.runOnUIThread(new Runnable() {
										@Override
										public void run() {
											// 获取系统的通知管理器
											mNotifyMgr = (NotificationManager) context
													.getSystemService(context.NOTIFICATION_SERVICE);
											// 点击通知时转移内容
											int requestCode = 11;
											Intent resultIntent = new Intent(context,
													MainActivity.class);
											PendingIntent resultPendingIntent = PendingIntent
													.getActivity(context, requestCode,
															resultIntent,
															16);

											// 构造通知信息
											android.support.v4.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
													context, "midou");
											mBuilder.setAutoCancel(true)
													.setWhen(
															System.currentTimeMillis())
													.setSmallIcon(R.drawable.md_logo)
													.setTicker("状态栏提示消息")
													.setContentTitle("提醒消息")
													.setContentText("您所属的设备上线了!")
													.setDefaults(Notification.DEFAULT_VIBRATE)
													.setContentIntent(
															resultPendingIntent).build();

											// 构造通知的属性
											Notification notification1 = mBuilder.build();
											notification1.flags = Notification.FLAG_AUTO_CANCEL;
											notification1.flags = Notification.FLAG_AUTO_CANCEL;
											notification1.flags = Notification.FLAG_SHOW_LIGHTS;
											notification1.flags = Notification.FLAG_ONLY_ALERT_ONCE;
											notification1.flags = Notification.FLAG_ONGOING_EVENT;
											mBuilder.build().vibrate = new long[] { 0,
													300, 500, 700 };
											notification1.ledARGB = 0xff003300;
											notification1.ledOnMS = 950;
											notification1.ledOffMS = 500;

											// 发送状态栏通知 ,id为1
											mNotifyMgr.notify(1,
													mBuilder.build());

										}
									});
								} else {
									Intent intent = new Intent(
											"android.intent.action.MY_BROADCAST");
									intent.putExtra("msg", "上线");
									PushApplication.context.sendBroadcast(intent);

								}

							} else if (type == 42) {
								// 添加频道通知
								JSONObject object = new JSONObject(res);
								// Type 42: the body's user_id and from_user go to saveAddChannle
								// as the device id (kept in bak01) and the userId of a
								// messageType-42 row.
								int messageType = object.getInt("type");
								int channelInfoId = object.getInt("channelInfoId");
								int user_id = object.getInt("user_id");
								int user_type = object.getInt("user_type");
								int form_user = object.getInt("from_user");
								saveAddChannle(messageType, channelInfoId,
										user_id, user_type, form_user);
							} else if (type == 43) {
								// 添加好友 返回的通知
								JSONObject object = new JSONObject(res);
								// Type 43: the reply's fields go into the userId1 group of statics
								// that saveBack reads, so they must be set before that call.
								userId1 = object.getString("userId");
								nickName1 = object.getString("nickName");
								avatar2 = object.getString("avatar");
								note1 = object.getString("note");
								type1 = object.getString("type");
								saveBack();
							}

							for (int j = 0; j < 4; j++) {
								valueOne += Math.pow(256, 3 - j) * byteOne[j];
								valueTwo += Math.pow(256, 3 - j) * byteTwo[j];
								valueThree += Math.pow(256, 3 - j) * byteThree[j];
								valueFour += Math.pow(256, 3 - j) * byteFour[j];
								valueFive += Math.pow(256, 3 - j) * byteFive[j];
								valueSix += Math.pow(256, 3 - j) * byteSix[j];
								valueSeven += Math.pow(256, 3 - j) * byteSeven[j];
								valueEight += Math.pow(256, 3 - j) * byteEight[j];
								valueNine += Math.pow(256, 3 - j) * byteNine[j];
							}
						}
						}
						Thread.sleep(1000);
					}

				} catch (Exception e) {
					// Only a thread that still owns the live socket, or that finds none, clears
					// threadRun and the socket. A thread retired by a reconnect leaves the new
					// connection's state alone.
					if (socket == null || socket == readSocket) {
						threadRun = false;
					}
					e.printStackTrace();
					LogUtil.d(PushApplication.context, "读取消息的线程异常------------");
					if (socket == readSocket) {
						socket = null;
					}
				} finally {
					// The captured socket is closed whichever way the thread ends.
					try {
						readSocket.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}.start();

	}

	/**
	 * Broadcast receiver that ends the connection. With msg "timeout" only the socket is closed
	 * and the user stays logged in. Any other or missing msg also clears the user id and token,
	 * opens LoginActivity through the stored activity, sets isout and finishes all activities. A
	 * null intent only clears threadRun.
	 */
	public static class CloseTcp extends BroadcastReceiver {

		// 收到退出广播通知 , 来关闭连接
		@Override
		public void onReceive(final Context context, Intent intent) {
			LogUtil.d(PushApplication.context, "收到广播了");
			// Clearing threadRun alone does not wake a reader blocked in readFully. Closing the
			// socket below is what makes that read fail.
			threadRun = false;
			if (intent != null) {
				String msg = intent.getStringExtra("msg");
				if (msg != null && msg.equals("timeout")) {
					
					if (socket != null) {
						try {
							socket.close();
							socket = null;

						} catch (Exception e) {
							e.getStackTrace();
						}

					}
					
					
				} else {

					try {
						if (socket!=null) {
							socket.close();
							socket = null;
						}

						SharedPreUtil.removeString(PushApplication.context,
								CommonUtil.USER_ID);
						SharedPreUtil.removeString(PushApplication.context,
								CommonUtil.TOKEN);

						Intent intentlog = new Intent(
								PushApplication.context, LoginActivity.class);
						mActivity.startActivity(intentlog);
						CommonUtil.isout = true;
						ActivityUtils.finishAllActivity();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		}
	}

	/**
	 * team 数据保存到本地
	 * 
	 * @param res
	 *            消息的内容
	 */
	private static void saveMiDouTeamMsg(String res) {

		// Keeps one chat-list row per user for messageType 702. The first notice inserts it with
		// one unread message, and later notices increase the count and replace the time and text.
		// In both cases a MessagePo with the title in bak01 is stored, msglastTime is set and a
		// broadcast is sent.
		String OwnId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(res);
			String title = jsonObject.getString("title");
			String text = jsonObject.getString("text");
			String createTime = jsonObject.getString("createTime");
			List<Category> findAll = DataSupport
					.where("ownId = ? and messageType = ? ", OwnId, "702").find(Category.class);
			LogUtil.d(PushApplication.context, "咪豆团队通知为：" + findAll.size());
			if (findAll.size() == 0) {
				// 补进去
				Category category = new Category();
				category.setUserName("咪豆团队");
				category.setMessageContent(text);
				category.setMessageType(702);
				category.setUnreadMessageCount(1);
				category.setOwnId(SharedPreUtil.getString(
						PushApplication.context, CommonUtil.USER_ID, null));
				category.setMessageTime(createTime);
				category.saveThrows();

				LogUtil.d(PushApplication.context, "咪豆team通知来了-------------");

				MessagePo message = new MessagePo();
				message.setBak01(title);
				// createTime must be an integer string. Otherwise parseInt throws, and the catch
				// skips the message save and the broadcast after the row change has already been
				// made.
				message.setCreate_time(Integer.parseInt(createTime));
				SharedPreUtil.putString(PushApplication.context, ownId
						+ "msglastTime", createTime);
				message.setMessage(text);
				message.setType(Integer.valueOf("702"));// 702
				message.setOwn_id(Integer.valueOf(SharedPreUtil.getString(
						PushApplication.context, CommonUtil.USER_ID, null)));
				message.setSystem_time(System.currentTimeMillis() + "");
				message.setMessage_state(0);
				message.saveThrows();

				Intent intent = new Intent("android.intent.action.MY_BROADCAST");
				intent.putExtra("msg", "msg");
				PushApplication.context.sendBroadcast(intent);

			} else {
				// 修改
				int unreadMessageCount = findAll.get(0)
						.getUnreadMessageCount();
				ContentValues values = new ContentValues();
				values.put("messageTime", createTime);
				// For example, an unread count of 2 becomes 3, and the update applies to every 702
				// row of this user.
				values.put("unreadMessageCount", unreadMessageCount + 1);
				values.put("messageContent", text);
				DataSupport.updateAll(Category.class, values,
						"ownId = ? and messageType = ?", SharedPreUtil
								.getString(PushApplication.context,
										CommonUtil.USER_ID, null), "702");

				MessagePo message = new MessagePo();
				message.setBak01(title);
				message.setCreate_time(Integer.parseInt(createTime));
				SharedPreUtil.putString(PushApplication.context, ownId
						+ "msglastTime", createTime);
				message.setMessage(text);
				message.setType(Integer.valueOf("702"));// 702
				message.setOwn_id(Integer.valueOf(SharedPreUtil.getString(
						PushApplication.context, CommonUtil.USER_ID, null)));
				message.setSystem_time(System.currentTimeMillis() + "");
				message.setMessage_state(0);
				message.saveThrows();

				Intent intent = new Intent("android.intent.action.MY_BROADCAST");
				intent.putExtra("msg", "msg");
				PushApplication.context.sendBroadcast(intent);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 频道 数据保存到本地
	 * 
	 * @param res
	 *            消息的内容
	 */
	private static void saveManager(String res) {

		// Records that this user was added as a helper for channel channelInfoId. The avatar is
		// cached under the channle prefix for a later type-1003 row. Then a messageType-10 row is
		// inserted, pinned with placeAtTheTop 1, or, if one exists, its time is refreshed and its
		// unread count is reset to 1 rather than increased.
		String OwnId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(res);
			String channelInfoId = jsonObject.getString("channelInfoId");
			String nickName = jsonObject.getString("nickName");
			String deviceNickName = jsonObject.getString("deviceNickName");
			String url = jsonObject.getString("avatar");
			jsonObject.getString("deviceId");

			SharedPreUtil.putString(PushApplication.context, "channle"
					+ channelInfoId, url);
			// 查询助理 messageType 是10 的数据集合
			List<Category> findAll2 = DataSupport
					.where("messageType = ? and userId= ? and ownId = ?", "10",
							channelInfoId, OwnId).find(Category.class);
			LogUtil.d(PushApplication.context, "接受添加助理消息  数量:"
					+ findAll2.size());
			if (findAll2 == null || findAll2.size() == 0) {
				// 补进去一条数据 类型是10
				Category category = new Category();
				category.setUnreadMessageCount(1);
				category.setHeadImageUrl(url);
				category.setUserName(deviceNickName + "-(监护人频道)");
				category.setMessageContent(nickName + "已添加你成为助理，点击进入聊天");
				category.setUserId(channelInfoId);
				category.setMessageType(10);
				// Seconds since the epoch, stored as text like the other message times.
				category.setMessageTime(System.currentTimeMillis() / 1000 + "");
				category.setOwnId(SharedPreUtil.getString(
						PushApplication.context, CommonUtil.USER_ID, null));
				category.setPlaceAtTheTop(1);
				category.saveThrows();
			} else {
				ContentValues values = new ContentValues();
				values.put("messageTime", System.currentTimeMillis() / 1000
						+ "");
				values.put("unreadMessageCount", "1");
				DataSupport.updateAll(Category.class, values,
						"messageType = ? and userId= ? and ownId = ?", "10",
						channelInfoId, OwnId);
			}

			PushApplication.getInstance().getDBMethod();
			long time = System.currentTimeMillis();

			new MessageItem(0, SharedPreUtil.getString(
					PushApplication.context, CommonUtil.NICKNAME, null),
					time / 1000, "", avatar2, true, 0, 0, userId1);

			LogUtil.d(PushApplication.context, "添加成功---------------------");

			Intent intent = new Intent("android.intent.action.MY_BROADCAST");
			intent.putExtra("msg", MIDouTcpClient.res);
			PushApplication.context.sendBroadcast(intent);

		} catch (Exception e) {
			e.getStackTrace();
		}

	}

	/**
	 * 频道邀请码结果通知
	 * 
	 */

	private static void saveAddChannle(int type, int channleId, int id,
			int type1, int uid) {
		// Keeps one messageType-42 row per device id (bak01) and inviter (userId). The text
		// combines the inviter's nickName from FRIEND_LIST_INFO with the device's nickName from
		// MY_JSON. If either preference is missing or malformed, the catch skips the text and the
		// row is still saved or updated.
		Gson gson = new Gson();
		List<Integer> list = new ArrayList<Integer>();
		List<String> list2 = new ArrayList<String>();
		String ownId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		List<Category> findAll1 = DataSupport
				.where("ownId = ? and messageType = ? and bak01= ? and userId = ?",
						ownId, "42", id + "", uid + "").find(Category.class);
		// Existing row: the count of the first match is increased (1 becomes 2, for example) and
		// written to every 42 row with this device id, whatever its inviter.
		if (findAll1.size() > 0) {
			for (Category category : findAll1) {
				list.add(category.getMessageType());
				list2.add(category.getUserId());
			}

			// 修改
			ContentValues values = new ContentValues();
			int unreadMessageCount = findAll1.get(0).getUnreadMessageCount();
			values.put("unreadMessageCount", unreadMessageCount + 1);
			Category category = new Category();
			category.setHeadImageUrl(avatar2);
			category.setUserName("添加频道通知");

			try {
				String string = SharedPreUtil.getString(
						PushApplication.context, CommonUtil.FRIEND_LIST_INFO,
						null);
				// FRIEND_LIST_INFO is read as datas mapping each key to an array of entries with
				// userId, nickName and userAvatar. Every array is scanned, and a later match
				// overwrites an earlier one.
				JSONObject jsonObject = new JSONObject(string);
				// 获取datas
				JSONObject jsonObject2 = jsonObject.getJSONObject("datas");
				Iterator<String> keys = jsonObject2.keys();
				while (keys.hasNext()) { // 遍历好友列表
					String next = keys.next();
					JSONArray jsonArray = jsonObject2.getJSONArray(next);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
						String userId2 = jsonObject3.getString("userId");
						chatInfoBean = gson.fromJson(res,
								ChatInfoBean.class);
						chatInfoBean.getFrom_id();
						if ((uid + "").equals(userId2)) {
							name = jsonObject3.getString("nickName");
						}
					}
				}
				// 过滤 全局json
				String mJson = SharedPreUtil.getString(
						PushApplication.context, CommonUtil.MY_JSON, null);
				// MY_JSON holds datas.deviceList with deviceId and nickName entries. The entry
				// whose deviceId equals id supplies the device name.
				JSONObject json = new JSONObject(mJson);
				// 获取datas
				JSONObject datas = json.getJSONObject("datas");
				JSONArray deviceList = datas.getJSONArray("deviceList");
				for (int i = 0; i < deviceList.length(); i++) {
					JSONObject object = deviceList.getJSONObject(i);
					int deviceId = object.getInt("deviceId");
					if (deviceId == id) {
						values.put("messageContent", name + "邀请您的咪豆("
								+ object.getString("nickName") + ")加入聊天");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			values.put("messageTime", (System.currentTimeMillis() / 1000) + "");
			DataSupport.updateAll(Category.class, values,
					"ownId = ? and messageType = ? and bak01= ?", ownId, "42",
					id + "");

			LogUtil.d(PushApplication.context, "添加成功---------------------");

			Intent intent = new Intent("android.intent.action.MY_BROADCAST");
			intent.putExtra("msg", MIDouTcpClient.res);
			PushApplication.context.sendBroadcast(intent);

		} else {
			for (Category category : findAll1) {
				list.add(category.getMessageType());
				list2.add(category.getUserId());
			}
			// New row: avatar2 is the default head image, and the inviter's userAvatar from the
			// friend list replaces it when the inviter is found there.
			Category category = new Category();
			category.setHeadImageUrl(avatar2);
			category.setUserName("添加频道通知");

			try {
				String string = SharedPreUtil.getString(
						PushApplication.context, CommonUtil.FRIEND_LIST_INFO,
						null);
				JSONObject jsonObject = new JSONObject(string);
				// 获取datas
				JSONObject jsonObject2 = jsonObject.getJSONObject("datas");
				Iterator<String> keys = jsonObject2.keys();
				while (keys.hasNext()) { // 遍历好友列表
					String next = keys.next();
					JSONArray jsonArray = jsonObject2.getJSONArray(next);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
						String userId2 = jsonObject3.getString("userId");
						chatInfoBean = gson.fromJson(res,
								ChatInfoBean.class);
						chatInfoBean.getFrom_id();
						if ((uid + "").equals(userId2)) {
							name = jsonObject3.getString("nickName");
							// 用户头像
							category.setHeadImageUrl(jsonObject3
									.getString("userAvatar"));
						}
					}
				}
				// 过滤 全局json
				String mJson = SharedPreUtil.getString(
						PushApplication.context, CommonUtil.MY_JSON, null);
				JSONObject json = new JSONObject(mJson);
				// 获取datas
				JSONObject datas = json.getJSONObject("datas");
				JSONArray deviceList = datas.getJSONArray("deviceList");
				for (int i = 0; i < deviceList.length(); i++) {
					JSONObject object = deviceList.getJSONObject(i);
					int deviceId = object.getInt("deviceId");
					if (deviceId == id) {
						category.setMessageContent(name + "邀请您的咪豆("
								+ object.getString("nickName") + ")加入聊天");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// bak01 holds the device id, so the next invite for the same device and inviter finds
			// this row.
			category.setBak01(id + "");
			LogUtil.d(PushApplication.context, "咪豆的ID是：" + id);
			category.setUserId(uid + "");
			category.setMessageType(42);
			category.setMessageTime((System.currentTimeMillis() / 1000) + "");
			category.setOwnId(SharedPreUtil.getString(PushApplication.context,
					CommonUtil.USER_ID, null));
			category.setUnreadMessageCount(1);
			category.saveThrows();
			LogUtil.d(PushApplication.context, "添加成功---------------------");

			Intent intent = new Intent("android.intent.action.MY_BROADCAST");
			intent.putExtra("msg", MIDouTcpClient.res);
			PushApplication.context.sendBroadcast(intent);

		}

	}

	/**
	 * 添加返回通知保存
	 * 
	 */
	private static void saveBack() {
		// Handles the answer to a friend request. The pending messageType-0 row for userId1 is
		// removed. A new messageType-0 row, plus a fixed greeting message saved through
		// DBMethod.saveMsg, is added only when no row of the current frame type exists for that
		// user.
		List<Integer> list = new ArrayList<Integer>();
		List<String> list2 = new ArrayList<String>();
		String ownId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		List<Category> findAll1 = DataSupport.where("ownId = ? and messageType = ? and userId= ?",ownId,type + "", userId1) .find(Category.class);
		// 如果有验证信息通知则删除
		List<Category> findAll = DataSupport.where("ownId = ? and messageType = ? and userId= ?",ownId, "0", userId1) .find(Category.class);
		if(findAll.size()>0){
			DataSupport.deleteAll(Category.class, "ownId = ? and messageType = ? and userId= ?", ownId, "0", userId1);
		}
		for (Category category : findAll1) {
			list.add(category.getMessageType());
			list2.add(category.getUserId());
		}
		if (!list.contains(type) && !list2.contains(userId)) {
			Category category = new Category();
			category.setHeadImageUrl(avatar2);
			category.setUserName(nickName1);
			category.setMessageContent(note1);
			category.setUserId(userId1);
			category.setMessageType(0);

			category.setMessageTime((System.currentTimeMillis() / 1000) + "");
			category.setOwnId(SharedPreUtil.getString(PushApplication.context,
					CommonUtil.USER_ID, null));
			category.setUnreadMessageCount(1);

			category.saveThrows();

			PushApplication mApplication = PushApplication.getInstance();
			DBMethod dbMethod = mApplication.getDBMethod();

			System.currentTimeMillis();

			MessageItem messageItem = new MessageItem(0,
					SharedPreUtil.getString(PushApplication.context,
							CommonUtil.NICKNAME, null),
					Integer.valueOf((System.currentTimeMillis() / 1000) + ""),
					"我们已是好友，开始聊天吧", avatar2, true, 0, 0,
					userId1);
			// Integer.valueOf needs a numeric userId1. Otherwise the exception reaches readMsg's
			// catch and ends the read thread after the row is already saved.
			dbMethod.saveMsg(messageItem, 0, Integer.valueOf(userId1), false);

			LogUtil.d(PushApplication.context, "添加成功---------------------");
			Intent intent = new Intent(
					"android.intent.action.MY_BROADCAST");
			intent.putExtra("msg", res);
			PushApplication.context.sendBroadcast(intent);
		}

	}

	/**
	 * 添加联系人 数据保存到本地
	 */
	private static void saveFriendrequest() {
		// Stores an incoming friend request as a row whose messageType equals the frame type,
		// after removing any messageType-0 row for the requester. The insert happens only when no
		// row of that type exists for the requester, so a repeated request keeps the first
		// request's text.
		List<Integer> list = new ArrayList<Integer>();
		List<String> list2 = new ArrayList<String>();
		List<String> list3 = new ArrayList<String>();
		String ownId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		List<Category> findAll1 = DataSupport
				.where(" ownId = ? and messageType = ? and userId= ?", ownId,
						type + "", userId).find(Category.class);

		// 类型为 0 (验证信息) 的条目直接删除
		List<Category> findAll = DataSupport.where("ownId = ? and messageType = ? and userId= ?",ownId, "0", userId) .find(Category.class);
		if(findAll.size()>0){
			DataSupport.deleteAll(Category.class, "ownId = ? and messageType = ? and userId= ?", ownId, "0", userId);
		}
		for (Category category : findAll1) {
			list.add(category.getMessageType());
			list2.add(category.getUserId());
			list3.add(category.getMessageType() + "");
		}

		// 如果已经包含这条数据不再保存

		if (!list.contains(type) && !list2.contains(userId)) {
			Category category = new Category();
			category.setHeadImageUrl(avatar1);
			category.setUserName(nickName);
			// The request note is embedded in a fixed prompt text, and the row starts with one
			// unread message.
			category.setMessageContent("验证信息，" + note + ",是否接受好友请求？");
			category.setUserId(userId);
			category.setMessageType(type);
			category.setOwnId(SharedPreUtil.getString(PushApplication.context,
					CommonUtil.USER_ID, null));
			category.setMessageTime((System.currentTimeMillis() / 1000) + "");
			category.setUnreadMessageCount(1);
			category.saveThrows();
			
			LogUtil.d(PushApplication.context, "哈哈哈哈哈，加我了-------------");
			Intent intent = new Intent("android.intent.action.MY_BROADCAST");
			intent.putExtra("msg", res);
			PushApplication.context.sendBroadcast(intent);

		}

	}

	/**
	 * 合并数组
	 * 
	 * @return 合并后的数组，全部为空时为null
	 */
	public static byte[] getArrayCat(byte[] buf1, byte[] buf2, byte[] buf3,
			byte[] buf4, byte[] buf5, byte[] buf6, byte[] buf7, byte[] buf8,
			byte[] buf9, byte[] buf10) {

		// Concatenates up to ten arrays in argument order, treating null as empty. Example: {1,2},
		// null, {3} gives {1,2,3}. When every input is null or empty the result is null, not an
		// empty array.
		byte[] bufret = null;
		int len1 = 0;
		int len2 = 0;
		int len3 = 0;
		int len4 = 0;
		int len5 = 0;
		int len6 = 0;
		int len7 = 0;
		int len8 = 0;
		int len9 = 0;
		int len10 = 0;
		if (buf1 != null) {
			len1 = buf1.length;
		}
		if (buf2 != null) {
			len2 = buf2.length;
		}

		if (buf3 != null) {
			len3 = buf3.length;
		}

		if (buf4 != null) {
			len4 = buf4.length;
		}
		if (buf5 != null) {
			len5 = buf5.length;
		}
		if (buf6 != null) {
			len6 = buf6.length;
		}
		if (buf7 != null) {
			len7 = buf7.length;
		}
		if (buf8 != null) {
			len8 = buf8.length;
		}
		if (buf9 != null) {
			len9 = buf9.length;
		}
		if (buf10 != null) {
			len10 = buf10.length;
		}

		if ((len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8 + len9 + len10) > 0)
			bufret = new byte[(len1 + len2 + len3 + len4 + len5 + len6 + len7
					+ len8 + len9 + len10)];
		if (len1 > 0)
			System.arraycopy(buf1, 0, bufret, 0, len1);
		if (len2 > 0)
			System.arraycopy(buf2, 0, bufret, len1, len2);

		if (len3 > 0)
			System.arraycopy(buf3, 0, bufret, len1 + len2, len3);
		if (len4 > 0)
			System.arraycopy(buf4, 0, bufret, len1 + len2 + len3, len4);
		if (len5 > 0)
			System.arraycopy(buf5, 0, bufret, len1 + len2 + len3 + len4, len5);
		if (len6 > 0)
			System.arraycopy(buf6, 0, bufret, len1 + len2 + len3 + len4 + len5, len6);
		if (len7 > 0)
			System.arraycopy(buf7, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6, len7);
		if (len8 > 0)
			System.arraycopy(buf8, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6 + len7, len8);
		if (len9 > 0)
			System.arraycopy(buf9, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8, len9);
		if (len10 > 0)
			System.arraycopy(buf10, 0, bufret, len1 + len2 + len3 + len4 + len5 + len6 + len7 + len8 + len9, len10);
		return bufret;
	}

	/**
	 * 拼接8个4字节的头部和消息体
	 */
	public static byte[] getAllBytes(byte[] pByte, byte[] pByteA,
			byte[] pByteB, byte[] pByteC, byte[] pByteD, byte[] pByteE,
			byte[] pByteF, byte[] pByteG, byte[] pByteH) {
		// Builds the 32-byte header form without the SN slot: eight 4-byte arrays copied in order,
		// then the body. Every header array needs at least four bytes, or
		// ArrayIndexOutOfBoundsException is thrown. Example: a 5-byte body gives a 37-byte result.
		int hCount = pByteH.length;

		byte[] allByte = new byte[32 + hCount];

		for (int i = 0; i < 4; i++) {
			allByte[i] = pByte[i];
			allByte[i + 4] = pByteA[i];
			allByte[i + 8] = pByteB[i];
			allByte[i + 12] = pByteC[i];
			allByte[i + 16] = pByteD[i];
			allByte[i + 20] = pByteE[i];
			allByte[i + 24] = pByteF[i];
			allByte[i + 28] = pByteG[i];
		}

		for (int i = 0; i < hCount; i++) {
			allByte[i + 32] = pByteH[i];
		}
		return allByte;
	}

	/**
	 * 真正发送 的 byte 组：9个4字节的头部和消息体
	 */
	public static byte[] getAllParamsBytes(byte[] pByteA, byte[] pByteB,
			byte[] pByteC, byte[] pByteD, byte[] pByteE, byte[] pByteF,
			byte[] pByteG, byte[] pByteH, byte[] pByteI, byte[] pByteJ) {
		// Same copying with nine header arrays, which gives the 36-byte header that readMsg
		// expects. An empty body yields exactly 36 bytes.
		int jCount = pByteJ.length;

		byte[] allParamsByte = new byte[36 + jCount];

		for (int i = 0; i < 4; i++) {
			allParamsByte[i] = pByteA[i];
			allParamsByte[i + 4] = pByteB[i];
			allParamsByte[i + 8] = pByteC[i];
			allParamsByte[i + 12] = pByteD[i];
			allParamsByte[i + 16] = pByteE[i];
			allParamsByte[i + 20] = pByteF[i];
			allParamsByte[i + 24] = pByteG[i];
			allParamsByte[i + 28] = pByteH[i];
			allParamsByte[i + 32] = pByteI[i];
		}

		for (int i = 0; i < jCount; i++) {
			allParamsByte[i + 36] = pByteJ[i];
		}
		return allParamsByte;
	}

	/**
	 * 截取byte数组 不改变原数组
	 * 
	 * @param src
	 *            原数组
	 * @param begin
	 *            起始索引
	 * @param count
	 *            结束索引（不含）
	 * @return 截取后的数组
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		// count is an end index, not a length: subBytes(b, 4, 8) returns b[4] through b[7]. An end
		// past src throws ArrayIndexOutOfBoundsException, and an end below begin throws
		// NegativeArraySizeException.
		byte[] bs = new byte[count - begin];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = src[begin];
			begin++;
		}
		return bs;
	}

	/**
	 * 把大端字节数组转换成整数
	 */
	public static int get(byte[] b) {
		// Reads the bytes as an unsigned big-endian number, masking each with 0xff so negative
		// Java bytes count as 128 to 255. Example: {0,0,1,44} gives 1*256 + 44 = 300, the inverse
		// of sendMsg. Each step is summed in double and cast to int, so a first byte of 128 or
		// more exceeds the int range and the cast stops at Integer.MAX_VALUE.
		int tem = 0;
		int len = 1;

		for (int i = 0; i < b.length; i++) {
			int m = b[i];
			int result = m & 0xff;// 取无符号值，范围 0～255
			tem = (int) (tem + result * Math.pow(256, b.length - len));
			len++;
		}
		System.out.println(tem);
		return tem;
	}

	/**
	 * 在状态栏提示收到的消息
	 * 
	 * @param from_id
	 */
	public static void MsgTell(final String from_id) {
		// Posts a status-bar notification for chatInfoBean, so that field must hold the message
		// being reported. The text follows msg_type: 0 shows the message itself, and 1 and 2 show
		// fixed placeholders.
		String mes_type = chatInfoBean.getMsg_type();
		int type1 = chatInfoBean.getFrom_type();
		int msgType = Integer.parseInt(mes_type);
		if (msgType == 0) {
			pustMsg = chatInfoBean.getMessage();
		} else if (msgType == 1) {
			pustMsg = "[语音]";
		} else if (msgType == 2) {
			pustMsg = "[图片]";
		}

		String OwnId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);

		String userName = null;
		String type = chatInfoBean.getType();
		// The title comes from a chat-list row. from_type 1 reads the group's messageType-10 row,
		// type "2" reads its messageType-2 row, and anything else reads the sender's row of the
		// message type. get(0) throws IndexOutOfBoundsException when that row is missing.
		if (type1 == 1) {
			String ids = chatInfoBean.getTo_id();
			List<Category> findAll = DataSupport
					.where("messageType = ? and userId= ? and ownId = ?",
							"10", ids, OwnId).find(Category.class);
			userName = findAll.get(0).getUserName();

		} else if (type.equals("2")) {
			String ids = chatInfoBean.getTo_id();
			List<Category> findAll = DataSupport
					.where("messageType = ? and userId= ? and ownId = ?", "2",
							ids, OwnId).find(Category.class);
			userName = findAll.get(0).getUserName();
		} else {
			List<Category> findAll2 = DataSupport
					.where("messageType = ? and userId= ? and ownId = ?", ""
							+ type, from_id, OwnId).find(Category.class);
			userName = findAll2.get(0).getUserName();

		}
		final String s1 = userName;
		// The notification is built and posted on the UI thread. Its id is parseInt of from_id, so
		// each id keeps one notification that later messages replace, and a non-numeric id throws
		// NumberFormatException there.
		CommonUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// 获取系统的通知管理器
				mNotifyMgr = (NotificationManager) context
						.getSystemService(context.NOTIFICATION_SERVICE);
				// 点击通知时转移内容
				int requestCode = 11;
				Intent resultIntent = new Intent(context, MainActivity.class);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(
						context, requestCode, resultIntent, 16);

				// 构造通知信息
				android.support.v4.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context, "midou");
				mBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.md_logo).setTicker("状态栏提示消息")
						.setContentTitle(s1).setContentText(pustMsg)
						.setContentIntent(resultPendingIntent).build();

				// 构造通知的属性
				Notification notification = mBuilder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.flags = Notification.FLAG_SHOW_LIGHTS;
				notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notification.ledARGB = 0xff003300;
				notification.ledOnMS = 950;
				notification.ledOffMS = 500;

				// 发送状态栏通知
				mNotifyMgr.notify(Integer.parseInt(from_id), mBuilder.build());
			}
		});
	}

	/**
	 * 聊天消息保存到本地
	 * 
	 * @param res
	 *            消息的内容
	 * @param mtype
	 *            消息类型
	 */
	public static void saveMsgToDB(String res, int mtype) {
		// Handles chat frames of types 31 to 33. list receives the userIds of all the user's
		// chat-list rows, whatever their type. Type "0" messages are matched against it by sender
		// id and type "2" messages by group id; other types, null input and JSON that
		// JsonValidator rejects cause no change.
		LogUtil.d(PushApplication.context,
				"聊天列表主界面 读取到的消息是-------------：" + res);
		Gson gson = new Gson();
		if (res != null) {
			List<Category> findAll = DataSupport.where("ownId = ?",
					SharedPreUtil.getString(PushApplication.context,
							CommonUtil.USER_ID, null)).find(Category.class);
			JsonValidator json = new JsonValidator();
			boolean b = json.validate(res);
			if (b) {
				chatInfoBean = gson.fromJson(res, ChatInfoBean.class);
				String from_id = chatInfoBean.getFrom_id();
				String type = chatInfoBean.getType();
				list = new ArrayList<String>();
				// 获得所有聊天列表里面的人的id
				for (Category cat : findAll) {
					list.add(cat.getUserId());
				}
				if (type.equals("0")) {
					boolean contains = list.contains(from_id);
					LogUtil.d(PushApplication.context, "是否包含------------："
							+ contains);
					// Existing contact: the unread count is read from the first row with this
					// sender id, and the update targets the sender's messageType-0 row. Display
					// name and avatar are refreshed from the friend list when the sender is found
					// there.
					if (list.contains(from_id)) {
						String ownId = SharedPreUtil.getString(
								PushApplication.context, CommonUtil.USER_ID,
								null);
						List<Category> unreadMessageCount = DataSupport
								.select("unreadMessageCount")
								.where("userId=? and ownId = ?", from_id, ownId)
								.find(Category.class);
						Category category = unreadMessageCount.get(0);
						ContentValues values = new ContentValues();
						values.put("messageType",
								Integer.valueOf(chatInfoBean.getType()));
						values.put("messageTime",
								chatInfoBean.getCreate_time() + "");
						values.put("unreadMessageCount",
								category.getUnreadMessageCount() + 1);
						String string = SharedPreUtil.getString(
								PushApplication.context,
								CommonUtil.FRIEND_LIST_INFO, null);
						try {
							// Every array in the friend list is scanned, so a later entry with the
							// same userId overwrites name and avatar set by an earlier one. A
							// missing or malformed list leaves them unchanged.
							JSONObject jsonObject = new JSONObject(string);
							// 获取datas
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("datas");
							Iterator<String> keys = jsonObject2.keys();
							while (keys.hasNext()) { // 遍历好友列表
								String next = keys.next();
								JSONArray jsonArray = jsonObject2
										.getJSONArray(next);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject3 = jsonArray
											.getJSONObject(i);
									String userId2 = jsonObject3
											.getString("userId");
									String from_id1 = chatInfoBean.getFrom_id();
									if (userId2.equals(from_id1)) {
										values.put("userName", jsonObject3
												.getString("nickName"));
										values.put("headImageUrl", jsonObject3
												.getString("userAvatar"));
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						values.put("messageContent", chatInfoBean.getMessage());
						values.put("voiceTime", chatInfoBean.getSize());
						values.put("messageId",
								Integer.valueOf(chatInfoBean.getMessageId()));
						values.put("type",
								Integer.valueOf(chatInfoBean.getMsg_type()));
						DataSupport.updateAll(Category.class, values,
								"userId = ? and ownId = ? and messageType = ?",
								from_id, SharedPreUtil.getString(
										PushApplication.context,
										CommonUtil.USER_ID, null), "0");
						LogUtil.d(PushApplication.context,
								"只是更新数据库-------------------");
						LogUtil.d(PushApplication.context, "执行333333333333333333");
						MessagePo message = new MessagePo();
						message.setCreate_time(chatInfoBean.getCreate_time());
						SharedPreUtil.putString(PushApplication.context,
								ownId + "msglastTime",
								chatInfoBean.getCreate_time() + "");
						SharedPreUtil.putString(PushApplication.context,
								"lastid", chatInfoBean.getMessageId() + "");
						message.setSize(Integer.valueOf(chatInfoBean.getSize()));
						message.setMessage(chatInfoBean.getMessage());
						message.setFrom_id(Integer.valueOf(chatInfoBean.getFrom_id()));
						message.setMsg_type(Integer.valueOf(chatInfoBean.getMsg_type()));
						// After the row update, the message id is sent back over TCP as a type-1
						// frame with receiver 36, before the message is stored locally.
						sendMsgToServer(chatInfoBean.getMessageId() + "", 36, 1,
								SharedPreUtil.getString(PushApplication.context,
										CommonUtil.USER_ID, null));
						if (Integer.valueOf(chatInfoBean.getMsg_type()) == 1) {
							// 下载语音
							DonwLoadVoice(chatInfoBean.getCreate_time(),
									chatInfoBean.getMessage());
							LogUtil.d(PushApplication.context, "语音时间："
									+ chatInfoBean.getCreate_time());
						}
						message.setType(Integer.valueOf(chatInfoBean.getType()));
						message.setFrom_type(chatInfoBean.getFrom_type());
						message.setMessage_id(chatInfoBean.getMessageId());
						message.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null)));
						message.setSystem_time(System.currentTimeMillis() + "");
						message.setTo_id(Integer.valueOf(chatInfoBean.getTo_id()));
						message.setSend(false);
						message.setMessage_state(0);
						message.saveThrows();
						if (isfront) {
							MsgTell(chatInfoBean.getFrom_id());
						}
						Intent intent = new Intent(
								"android.intent.action.MY_BROADCAST");
						intent.putExtra("msg", res);
						PushApplication.context.sendBroadcast(intent);
					} else {
						// 添加新的条目
						LogUtil.d(PushApplication.context, "添加了新的列表-------------------");
						LogUtil.d(PushApplication.context,
								"请求好有的信息了 -----------------------");
						// New contact: the display name is the friend list's remark for the
						// sender. The row is saved with save(), which reports failure through its
						// return value instead of throwing, so an unsaved row does not stop the
						// message save that follows.
						Category category = new Category();

						String string = SharedPreUtil.getString(
								PushApplication.context,
								CommonUtil.FRIEND_LIST_INFO, null);
						try {
							JSONObject jsonObject = new JSONObject(string);
							// 获取datas
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("datas");
							Iterator<String> keys = jsonObject2.keys();
							while (keys.hasNext()) { // 遍历好友列表
								String next = keys.next();
								JSONArray jsonArray = jsonObject2
										.getJSONArray(next);

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject3 = jsonArray
											.getJSONObject(i);
									String userId2 = jsonObject3
											.getString("userId");
									String from_id1 = chatInfoBean.getFrom_id();
									if (userId2.equals(from_id1)) {
										category.setUserName(jsonObject3
												.getString("remark"));
										// 用户头像
										category.setHeadImageUrl(jsonObject3
												.getString("userAvatar"));
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						category.setMessageId(chatInfoBean.getMessageId());
						category.setMessageTime(chatInfoBean.getCreate_time()
								+ "");
						category.setMessageType(Integer.valueOf(chatInfoBean
								.getType()));
						category.setMessageContent(chatInfoBean.getMessage());
						category.setUserId(chatInfoBean.getFrom_id());
						category.setUnreadMessageCount(1);
						category.setVoiceTime(chatInfoBean.getSize());
						category.setOwnId(SharedPreUtil.getString(
								PushApplication.context, CommonUtil.USER_ID,
								null));
						category.setType(Integer.valueOf(chatInfoBean
								.getMsg_type()));
						category.save();

						MessagePo message = new MessagePo();
						message.setCreate_time(chatInfoBean.getCreate_time());
						SharedPreUtil.putString(PushApplication.context,
								MIDouTcpClient.ownId + "msglastTime",
								chatInfoBean.getCreate_time() + "");
						SharedPreUtil.putString(PushApplication.context,
								"lastid", chatInfoBean.getMessageId() + "");
						message.setSize(Integer.valueOf(chatInfoBean.getSize()));
						message.setMessage(chatInfoBean.getMessage());
						message.setFrom_id(Integer.valueOf(chatInfoBean.getFrom_id()));
						message.setMsg_type(Integer.valueOf(chatInfoBean.getMsg_type()));
						message.setType(Integer.valueOf(chatInfoBean.getType()));
						message.setFrom_type(chatInfoBean.getFrom_type());
						message.setMessage_id(chatInfoBean.getMessageId());
						message.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null)));
						message.setSystem_time(System.currentTimeMillis() + "");
						message.setTo_id(Integer.valueOf(chatInfoBean.getTo_id()));
						message.setSend(false);
						message.setMessage_state(0);
						if (Integer.valueOf(chatInfoBean.getMsg_type()) == 1) {
							// 下载语音
							DonwLoadVoice(chatInfoBean.getCreate_time(),
									chatInfoBean.getMessage());
						}
						sendMsgToServer(chatInfoBean.getMessageId() + "", 36, 1,
								SharedPreUtil.getString(PushApplication.context,
										CommonUtil.USER_ID, null));
						message.saveThrows();
						if (isfront) {
							MsgTell(chatInfoBean.getFrom_id());
						}
						Intent intent = new Intent(
								"android.intent.action.MY_BROADCAST");
						intent.putExtra("msg", res);
						PushApplication.context.sendBroadcast(intent);
					}
				} else if (type.equals("2")) {
					// 群聊
					to_id = chatInfoBean.getTo_id();
					// Group messages follow the same path as type 34 in readMsg, but mtype is
					// passed on to GetchanlInfo. With mtype 33, GetchanlInfo does not apply the
					// channel's name and avatar to an updated row.
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (list.contains(to_id)) {
						List<Category> unreadMessageCount = DataSupport
								.select("unreadMessageCount")
								.where("userId=? and ownId = ?", to_id,
										SharedPreUtil.getString(
												PushApplication.context,
												CommonUtil.USER_ID, null))
								.find(Category.class);
						Category category = unreadMessageCount.get(0);
						ContentValues values = new ContentValues();
						values.put("messageTime",
								chatInfoBean.getCreate_time() + "");
						values.put("unreadMessageCount",
								category.getUnreadMessageCount() + 1);
						values.put("messageContent", chatInfoBean.getMessage());
						values.put("voiceTime", chatInfoBean.getSize());
						values.put("messageId",
								Integer.valueOf(chatInfoBean.getMessageId()));
						values.put("type",
								Integer.valueOf(chatInfoBean.getMsg_type()));
						chatInfoBean.getFrom_type();
						String typemsg = chatInfoBean.getType();
						String myId = SharedPreUtil.getString(
								PushApplication.context, CommonUtil.USER_ID,
								null);
						if (typemsg.equals("2")) {
							categories = DataSupport
									.where("ownId = ? and messageType = ? and userId= ?",
											myId, "10", to_id + "").find(
											Category.class);
							if (categories == null || categories.size() == 0) {
								categories = DataSupport
										.where("ownId = ? and messageType = ? and userId= ?",
												myId, "2", to_id + "").find(
												Category.class);
							}
						}
						// The update touches only the row whose messageType matches the first
						// entry of categories, so a group's type-10 row and type-2 row are changed
						// separately.
						DataSupport
								.updateAll(
										Category.class,
										values,
										"userId = ? and ownId =? and messageType = ?",
										to_id,
										SharedPreUtil.getString(
												PushApplication.context,
												CommonUtil.USER_ID, null),
										categories.get(0).getMessageType() + "");
						MessagePo message = new MessagePo();
						message.setCreate_time(chatInfoBean.getCreate_time());
						SharedPreUtil.putString(PushApplication.context,
								MIDouTcpClient.ownId + "msglastTime",
								chatInfoBean.getCreate_time() + "");
						SharedPreUtil.putString(PushApplication.context,
								"lastid", chatInfoBean.getMessageId() + "");
						message.setSize(Integer.valueOf(chatInfoBean.getSize()));
						chatInfoBean.getMessage();
						message.setMessage(chatInfoBean.getMessage());
						message.setFrom_id(Integer.valueOf(chatInfoBean.getFrom_id()));
						message.setMsg_type(Integer.valueOf(chatInfoBean.getMsg_type()));
						if (typemsg.equals("2")) {
							List<Category> findAll2 = DataSupport
									.where("ownId = ? and messageType = ? and userId= ?",myId, "10", to_id + "").find(Category.class);
							if (findAll2.size() > 0) {
								// 助理
								message.setType(10);
							} else {
								message.setType(Integer.valueOf(typemsg));
							}
						} else {
							message.setType(Integer.valueOf(typemsg));
						}
						message.setFrom_type(chatInfoBean.getFrom_type());
						message.setMessage_id(chatInfoBean.getMessageId());
						message.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null)));
						message.setSend(false);
						message.setSystem_time(System.currentTimeMillis() + "");
						message.setTo_id(Integer.valueOf(chatInfoBean.getTo_id()));
						message.setMessage_state(0);
						if (Integer.valueOf(chatInfoBean.getMsg_type()) == 1) {
							// 下载语音
							DonwLoadVoice(chatInfoBean.getCreate_time(),chatInfoBean.getMessage());
						}
						message.saveThrows();
						SharedPreUtil.putString(PushApplication.context,
								MIDouTcpClient.ownId + "msglastTime",
								chatInfoBean.getCreate_time() + "");
						SharedPreUtil.putString(PushApplication.context,
								"lastid", chatInfoBean.getMessageId() + "");
						if (isfront) {
							MsgTell(from_id);
						}
						Intent intent = new Intent(
								"android.intent.action.MY_BROADCAST");
						intent.putExtra("msg", res);
						PushApplication.context.sendBroadcast(intent);
						LogUtil.d(PushApplication.context,
								"群聊    只是更新数据库-------------------");
					} else {
						// 请求频道信息后保存
						new GetchanlInfo(false, mtype, from_id)
								.sendHttpUtilsGet(PushApplication.context,
										URLData.CHANNEL_INFO + to_id, params);
					}
				}
			}
		}
	}

	/**
	 * 检查tcp连接
	 */
	private static class checkTcp extends HttpManager2 {

		/**
		 * Runs off the callback thread. The current socket is closed and cleared first, then the
		 * reply's code decides what follows. 401 clears the login and opens the login screen
		 * through an explicit action with FLAG_ACTIVITY_NEW_TASK, because it starts from
		 * PushApplication.context rather than an activity. 400 marks isAgainTcp and pulls missed
		 * messages through ChatMessageActivity.GetOldMsg, and other codes only drop the socket.
		 */
		@Override
		public void handlerUrlSuccess(Context context, final JSONObject jsonObject) {

			LogUtil.d(PushApplication.context, "tcp检查成功-------");
			LogUtil.d(PushApplication.context, "tcp检查成功 重新连接tcp------------");
			// 取消以前的tcp连接
			new Thread() {
				public void run() {
					try {
						if (MIDouTcpClient.socket != null) {
							MIDouTcpClient.socket.close();
							MIDouTcpClient.socket = null;
						}
						// The code is read only after the socket is closed, so even a reply
						// without a code drops the connection.
						int code = jsonObject.getInt("code");
						if (code == 401) {// 被踢下线
							if (MIDouTcpClient.socket != null) {
								MIDouTcpClient.socket = null;
							}
							SharedPreUtil.putString(PushApplication.context,
									"nologin", "24");
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.USER_ID);
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.TOKEN);
							ActivityUtils.finishAllActivity();
							new LoginActivity();
							if (LoginActivity.mActivity == null) {
								Intent intent = new Intent(
										"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PushApplication.context.startActivity(intent);
							}

						} else if (code == 400) {
							final String oldMessage = SharedPreUtil.getString(
									PushApplication.context, MIDouTcpClient.ownId
											+ "msglastTime", null);
							SharedPreUtil.getString(
									PushApplication.context, "NewTime", null);

							// With a stored msglastTime, old messages are fetched from that time
							// only when the getoldMsg flag is set, and the flag is then removed.
							// Without a stored time the fetch starts from "0".
							if (oldMessage != null) {
								// 拉取增量消息
								SharedPreUtil.putString(
										PushApplication.context, "isAgainTcp",
										"1");
								boolean isBoolean = SharedPreUtil.getBoolean(
										PushApplication.context, "getoldMsg",
										false);
								if (isBoolean) {
									SharedPreUtil.removeBoolean(
											PushApplication.context,
											"getoldMsg");
									new ChatMessageActivity.GetOldMsg()
											.sendHttpUtilsGet(
													PushApplication.context,
													URLData.GET_OLD_MSG
															+ oldMessage, new HashMap<String, Object>());
								}

							} else {

								SharedPreUtil.putString(
										PushApplication.context, "isAgainTcp",
										"1");
								// 本地没有记录时间，从头查询历史信息
								new ChatMessageActivity.GetOldMsg()
										.sendHttpUtilsGet(
												PushApplication.context,
												URLData.GET_OLD_MSG + "0", new HashMap<String, Object>());
							}

						} 
					} catch (Exception ex) {
						ex.getStackTrace();
					}
				}
			}.start();

		}

		@Override
		public void handlerUrlFailse(Context context) {
			// No reply: the socket reference is dropped without closing, so the watchdog sees a
			// missing connection on its next round.
			LogUtil.d(PushApplication.context, "tcp检查失败   没有返回-------");
			// 强制断开--- 重新连接
			try {
				if (MIDouTcpClient.socket != null) {
					MIDouTcpClient.socket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Count-down timer whose only effect is cancelling the shared vibrator when the time runs out;
	 * ticks do nothing.
	 */
	static class TimeCount extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            总时长
		 * @param countDownInterval
		 *            间隔时间
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() { // 计时完毕时触发
			vibrator.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * 获取用户信息
	 * 
	 */
	static class GetUserInfo extends HttpManager2 {
		/**
		 * Code 0 stores the whole reply as MY_JSON, the source of the deviceList that
		 * saveAddChannle reads. Code 401 clears the login and removes the token. If LoginActivity
		 * has no recorded instance, it opens the login screen through the stored activity and sets
		 * isout, then finishes all activities.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject in) {
			LogUtil.d(PushApplication.context, "用户信息的返回：" + in);
			try {
				int code = in.getInt("code");
				if (code == 0) { // 成功
					// 把获取的信息 保存到 本地
					SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON, in + "");
				} else if (code == 401) {
					SharedPreUtil.putString(PushApplication.context, "nologin",
							"24");
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent(
								"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						MIDouTcpClient.mActivity.startActivity(intent);
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();

				}

			} catch (Exception e) {
				e.getStackTrace();
			}

		}
		@Override
		public void handlerUrlFailse(Context context) {
		}

	}

	/**
	 * Caches a successful friend-list reply as FRIEND_LIST_INFO, which saveMsgToDB and
	 * saveAddChannle read for names and avatars. Other codes and failures leave the cache
	 * unchanged.
	 */
	static class GetFriendlist extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject in) {

			LogUtil.d(PushApplication.context, "好友列表返回的结果：" + in);
			try {
				int code = in.getInt("code");
				if (code == 0) { // 成功
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.FRIEND_LIST_INFO, in + "");
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}

		@Override
		public void handlerUrlFailse(Context context) {

		}

	}

	/**
	 * 获取频道信息
	 */
	static class GetchanlInfo extends HttpManager2 {

		/**
		 * Snapshot of the scratch statics taken when the request is created, so the reply is
		 * applied to the message that triggered it even after newer frames have replaced them.
		 */
		private int mType;
		private boolean mIsMIdou;
		private String id;
		private ChatInfoBean mChatInfoBean;
		private String mToId;
		private List<String> mList;
		private String mRes;

		/**
		 * isMidou selects the voice-download rule for new rows. Type is the calling path: 34 from
		 * readMsg, or the mtype given to saveMsgToDB. mid is the sender id, which a successful
		 * reply replaces with the channel id.
		 */
		public GetchanlInfo(boolean isMidou, int Type, String mid) {
			mIsMIdou = isMidou;
			mType = Type;
			id = mid;
			mChatInfoBean = MIDouTcpClient.chatInfoBean;
			mToId = MIDouTcpClient.to_id;
			mList = MIDouTcpClient.list;
			mRes = MIDouTcpClient.res;
		}

		@Override
		public void handlerUrlFailse(Context context) {
			LogUtil.d(PushApplication.context,
					"请求群信息超时-------------------------------------");
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject in) {
			// Under the class lock the snapshot is swapped into the statics and the shared code
			// below runs against it. The finally block then restores what the statics held before,
			// so a frame handled later still sees its own values.
			synchronized (MIDouTcpClient.class) {
			ChatInfoBean lastChatInfoBean = MIDouTcpClient.chatInfoBean;
			String lastToId = MIDouTcpClient.to_id;
			List<String> lastList = MIDouTcpClient.list;
			String lastRes = MIDouTcpClient.res;
			MIDouTcpClient.chatInfoBean = mChatInfoBean;
			MIDouTcpClient.to_id = mToId;
			MIDouTcpClient.list = mList;
			MIDouTcpClient.res = mRes;
			try {
			LogUtil.d(PushApplication.context, "频道返回信息：" + in);
			try {
				String code = in.getString("code");
				// On success the whole reply is cached under CHANNEL_JSON plus the group id before
				// any row work. The channel's remark and avatar then fill the name and picture
				// fields.
				if (Integer.valueOf(code) == 0) { // 成功
					SharedPreUtil
							.putString(PushApplication.context,
									CommonUtil.CHANNEL_JSON + MIDouTcpClient.to_id, in + "");
					// 获取datas
					JSONObject datas = in.getJSONObject("datas");
					MIDouTcpClient.remark = datas.getString("remark");
					LogUtil.d(PushApplication.context, " 群名称：" + MIDouTcpClient.remark);
					MIDouTcpClient.avatar3 = datas.getString("avatar");
					id = datas.getString("id");

					if (MIDouTcpClient.list.contains(MIDouTcpClient.to_id)) {
						// 群聊：更新 messageType 为10或2的条目

						List<Category> findAll = DataSupport
								.select("unreadMessageCount")
								.where("userId=? and ownId = ?", MIDouTcpClient.to_id,
										SharedPreUtil.getString(
												PushApplication.context,
												CommonUtil.USER_ID, null))
								.find(Category.class);
						Category category = findAll.get(0);

						ContentValues values = new ContentValues();
						values.put("messageTime",
								(MIDouTcpClient.chatInfoBean.getCreate_time() + ""));
						values.put("unreadMessageCount",
								category.getUnreadMessageCount() + 1);
						values.put("messageContent", MIDouTcpClient.chatInfoBean.getMessage());
						values.put("voiceTime", MIDouTcpClient.chatInfoBean.getSize());
						values.put("messageId", Integer.valueOf(MIDouTcpClient.chatInfoBean.getMessageId()));
						values.put("type", Integer.valueOf(MIDouTcpClient.chatInfoBean.getMsg_type()));
						// 为1代表咪豆
						int type3 = MIDouTcpClient.chatInfoBean.getFrom_type();

						// Name and avatar are applied only when the sender's from_type is not 1
						// and the request did not come from mtype 33.
						if (type3 != 1 && mType != 33) {
							values.put("userName", MIDouTcpClient.remark);
							values.put("headImageUrl", MIDouTcpClient.avatar3);
						}

						String type2 = MIDouTcpClient.chatInfoBean.getType(); // 群聊
						String myId = SharedPreUtil.getString(
								PushApplication.context, CommonUtil.USER_ID,
								null);
						if (type2.equals("2")) {
							MIDouTcpClient.categories = DataSupport
									.where("ownId = ? and messageType = ? and userId= ?",
											myId, "10", MIDouTcpClient.to_id + "").find(
											Category.class);

							if (MIDouTcpClient.categories == null || MIDouTcpClient.categories.size() == 0) {
								MIDouTcpClient.categories = DataSupport
										.where("ownId = ? and messageType = ? and userId= ?",
												myId, "2", MIDouTcpClient.to_id + "").find(
												Category.class);
							}
						}
						DataSupport
								.updateAll(
										Category.class,
										values,
										"userId = ? and ownId =? and messageType = ?",
										MIDouTcpClient.to_id,
										SharedPreUtil.getString(
												PushApplication.context,
												CommonUtil.USER_ID, null),
										MIDouTcpClient.categories.get(0).getMessageType() + "");
						MessagePo message = new MessagePo();
						message.setCreate_time(MIDouTcpClient.chatInfoBean.getCreate_time());
						SharedPreUtil.putString(PushApplication.context,
								MIDouTcpClient.ownId + "msglastTime",
								MIDouTcpClient.chatInfoBean.getCreate_time() + "");
						SharedPreUtil.putString(PushApplication.context,
								"lastid", MIDouTcpClient.chatInfoBean.getMessageId() + "");
						message.setSize(Integer.valueOf(MIDouTcpClient.chatInfoBean.getSize()));
						MIDouTcpClient.chatInfoBean.getMessage();
						message.setMessage(MIDouTcpClient.chatInfoBean.getMessage());
						message.setFrom_id(Integer.valueOf(MIDouTcpClient.chatInfoBean.getFrom_id()));
						message.setMsg_type(Integer.valueOf(MIDouTcpClient.chatInfoBean.getMsg_type()));
						if (type2.equals("2")) {
							List<Category> findAll2 = DataSupport
									.where("ownId = ? and messageType = ? and userId= ?",myId, "10", MIDouTcpClient.to_id + "").find(Category.class);
							if (findAll2.size() > 0) {
								message.setType(10);
							} else {
								message.setType(Integer.valueOf(type2));
							}
						} else {
							message.setType(Integer.valueOf(type2));
						}
						message.setFrom_type(MIDouTcpClient.chatInfoBean.getFrom_type());
						// 消息的唯一标识，服务器端返回
						message.setMessage_id(MIDouTcpClient.chatInfoBean.getMessageId());
						message.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null)));
						message.setSend(false);
						message.setSystem_time(System.currentTimeMillis() + "");
						message.setTo_id(Integer.valueOf(MIDouTcpClient.chatInfoBean.getTo_id()));
						message.setMessage_state(0);
						if (Integer.valueOf(MIDouTcpClient.chatInfoBean.getMsg_type()) == 1) {
							// 下载语音
							MIDouTcpClient.DonwLoadVoice(MIDouTcpClient.chatInfoBean.getCreate_time(),MIDouTcpClient.chatInfoBean.getMessage());
						}
						message.saveThrows();
						SharedPreUtil.putString(PushApplication.context,
								MIDouTcpClient.ownId + "msglastTime",
								MIDouTcpClient.chatInfoBean.getCreate_time() + "");
						SharedPreUtil.putString(PushApplication.context,
								"lastid", MIDouTcpClient.chatInfoBean.getMessageId() + "");
						if (MIDouTcpClient.isfront) {
							MIDouTcpClient.MsgTell(id);
						}

						Intent intent = new Intent(
								"android.intent.action.MY_BROADCAST");
						intent.putExtra("msg", MIDouTcpClient.res);
						PushApplication.context.sendBroadcast(intent);
						LogUtil.d(PushApplication.context,
								"群聊    只是更新数据库-------------------");

					} else {
						// 添加新的条目
						Category category = new Category();
						// New group row: it is named and pictured from the channel reply, keyed by
						// the message's to_id, and starts with one unread message.
						category.setUserName(MIDouTcpClient.remark);
						category.setMessageId(MIDouTcpClient.chatInfoBean.getMessageId());
						category.setOwnId(SharedPreUtil.getString(
								PushApplication.context, CommonUtil.USER_ID,
								null));
						category.setVoiceTime(MIDouTcpClient.chatInfoBean.getSize());
						category.setMessageTime(MIDouTcpClient.chatInfoBean.getCreate_time()
								+ "");
						category.setMessageType(Integer.valueOf(MIDouTcpClient.chatInfoBean
								.getType()));
						category.setMessageContent(MIDouTcpClient.chatInfoBean.getMessage());
						category.setUserId(MIDouTcpClient.chatInfoBean.getTo_id());
						category.setType(Integer.valueOf(MIDouTcpClient.chatInfoBean
								.getMsg_type()));
						category.setHeadImageUrl(MIDouTcpClient.avatar3);
						LogUtil.d(PushApplication.context,
								" category.setUserId---------:"
										+ MIDouTcpClient.chatInfoBean.getTo_id());
						category.setUnreadMessageCount(1);
						category.saveThrows();

						SharedPreUtil.putString(PushApplication.context,
								MIDouTcpClient.ownId + "msglastTime",
								MIDouTcpClient.chatInfoBean.getCreate_time() + "");
						SharedPreUtil.putString(PushApplication.context,
								"lastid", MIDouTcpClient.chatInfoBean.getMessageId() + "");

						MessagePo message = new MessagePo();

						message.setCreate_time(MIDouTcpClient.chatInfoBean.getCreate_time());
						SharedPreUtil.putString(PushApplication.context,
								MIDouTcpClient.ownId + "msglastTime",
								MIDouTcpClient.chatInfoBean.getCreate_time() + "");
						message.setSize(Integer.valueOf(MIDouTcpClient.chatInfoBean.getSize()));
						message.setMessage(MIDouTcpClient.chatInfoBean.getMessage());
						message.setFrom_id(Integer.valueOf(MIDouTcpClient.chatInfoBean.getFrom_id()));
						message.setMsg_type(Integer.valueOf(MIDouTcpClient.chatInfoBean.getMsg_type()));
						message.setType(Integer.valueOf(MIDouTcpClient.chatInfoBean.getType()));
						message.setFrom_type(MIDouTcpClient.chatInfoBean.getFrom_type());
						// 消息的唯一标识，服务器端返回
						message.setMessage_id(MIDouTcpClient.chatInfoBean.getMessageId());
						message.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null)));
						message.setSystem_time(System.currentTimeMillis() + "");
						message.setSend(false);
						message.setTo_id(Integer.valueOf(MIDouTcpClient.chatInfoBean.getTo_id()));
						category.setType(Integer.valueOf(MIDouTcpClient.chatInfoBean.getMsg_type()));
						message.setMessage_state(0);
						if (Integer.valueOf(MIDouTcpClient.chatInfoBean.getMsg_type()) == 1) {
							int version = SharedPreUtil.getInt(
									PushApplication.context, "version");
							// 频道直接下载，咪豆在版本大于19时下载
							if (!mIsMIdou || version > 19) {
								MIDouTcpClient.DonwLoadVoice(MIDouTcpClient.chatInfoBean.getCreate_time(),
										MIDouTcpClient.chatInfoBean.getMessage());
							}
						}

						message.saveThrows();
						if (MIDouTcpClient.isfront) {
							// MsgTell receives the channel id from the reply, so each channel has
							// a single notification that later messages replace.
							MIDouTcpClient.MsgTell(id);
						}
						Intent intent = new Intent(
								"android.intent.action.MY_BROADCAST");
						intent.putExtra("msg", "hello receiver.");
						PushApplication.context.sendBroadcast(intent);
						LogUtil.d(PushApplication.context, "群聊  列表创建-----------");
					}

				} else if (code.equals("401")) {
					// A 401 reply logs out the same way as in GetUserInfo.
					SharedPreUtil.putString(PushApplication.context, "nologin",
							"24");
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity == null) {
						Intent intent = new Intent(
								"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						MIDouTcpClient.mActivity.startActivity(intent);
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			} finally {
				MIDouTcpClient.chatInfoBean = lastChatInfoBean;
				MIDouTcpClient.to_id = lastToId;
				MIDouTcpClient.list = lastList;
				MIDouTcpClient.res = lastRes;
			}
			}
		}

	}

	// 下载语音消息，每个字节减1后保存
	private static void DonwLoadVoice(final long time, String voiceUrl) {
		// Each voice file is named after the message's create_time under sdcard/APKS_MiDou, and an
		// existing file is not fetched again. On success the downloaded file is read back,
		// changed, and the result overwrites the same path; the byte change wraps, so 0x01 becomes
		// 0x00 and 0x00 becomes 0xFF. Download failures are ignored.
		final String fileName1 = time + "";
		File file = new File("sdcard/APKS_MiDou/" + fileName1 + ".wav");
		if (!file.exists()) {
			HttpUtils http = new HttpUtils();
			LogUtil.d(PushApplication.context, "语音地址：" + voiceUrl);
			http.download(voiceUrl, "sdcard/APKS_MiDou/" + fileName1 + ".wav",
					new RequestCallBack<File>() {

						@Override
						public void onFailure(HttpException e, String s) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							try {
								File result = responseInfo.result;
								FileInputStream in = new FileInputStream(result);
								byte[] bytes;
								try {
									bytes = toByteArray(in);
								} finally {
									// The input stream is closed before the file is rewritten at
									// the same path.
									in.close();
								}
								for (int i = 0; i < bytes.length; i++) {
									bytes[i] = (byte) (bytes[i] - 1);
								}
								createFile("sdcard/APKS_MiDou/" + fileName1
										+ ".wav", bytes);
								LogUtil.d(PushApplication.context,
										"语音文件下载成功----------------------");
								LogUtil.d(PushApplication.context,
										"语音文件下载路径：sdcard/APKS_MiDou/" + fileName1
												+ ".wav");
							} catch (Exception e) {
								LogUtil.d(PushApplication.context,
										e.getMessage());
							}
						}
					});

		}
	}
	
	public static void createFile(String absPath, byte[] content)
			throws IOException {
		// Creates or truncates the file at absPath and writes content in one call.
		FileOutputStream fos = new FileOutputStream(absPath);
		fos.write(content);
		fos.close();
	}
	public static byte[] toByteArray(InputStream input) throws IOException {
		// Copies the stream in 4096-byte chunks until read returns -1. The caller owns and closes
		// the stream.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();

	}

}
