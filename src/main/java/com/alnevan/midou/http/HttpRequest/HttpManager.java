/*
 * Sends signed GET and POST requests through xUtils and passes each reply to the subclass's
 * success or failure handler. Every send method copies the caller's map into a TreeMap and joins
 * its key-value pairs. It hashes the URL path and query, the signing key and those pairs with MD5,
 * and appends the hex result as a secret query parameter. appendUrl or appendUrl2 add the device
 * and timestamp query fields first, and getDefaultParam then adds userId and token headers read
 * from shared preferences. A reply whose JSON code is 401 clears the stored login and opens
 * LoginActivity.
 */
package com.alnevan.midou.http.HttpRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求 Utils jxUtils 封装请求头 进行get与post请求方式封装 进行成功与失败回调
 */
public abstract class HttpManager {

	private static String mUrl;
	/**
	 * Shared by every instance; it turns the caller's original map into the JSON request body.
	 */
	private static Gson gson = new Gson();
	/**
	 * These static values are overwritten by each getDefaultParam call, so they hold whatever the
	 * most recently built request read, across all instances.
	 */
	static String token;
	static String userId;
	static Map<String, Object> map;

	// 获取全局方法url
	public static RequestParams getDefaultParam(String mUrl) {
		// Token and user id are read fresh for every request, so removing them on a 401 changes
		// the very next request. A missing entry returns the null default, and that null is what
		// is passed to addHeader.
		token = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.TOKEN, null);
		userId = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.USER_ID, null);
		// The url given here already carries the appended query string and the secret.
		RequestParams params = new RequestParams(mUrl);
		params.addHeader("userId", userId);
		params.addHeader("ContentType", "application/json;charset=utf-8");
		params.addHeader("token", token);

		return params;
	}

	/*****************************************************************************
	 * 
	 * get请求方式，拼接url传参
	 * 
	 * 
	 * 
	 * ***************************************************************************
	 */

	public void sendHttpUtilsGet(final Context context, final String mUrl,
			Map map) {

		// 这里进行规则排序,为了secret加密需要按照规则先排序按照aciahash码进行排序
		Map<String, Object> treeMap = new TreeMap<String, Object>(
				new Comparator<String>() {
					// Swapping the arguments sorts keys in descending order, so "b" comes before
					// "a". The loop below prepends each pair, which puts the joined string back in
					// ascending order.
					@Override
					public int compare(String obj1, String obj2) {
						// 降序排序
						return obj2.compareTo(obj1);
					}
				});
		// 这里比较重要，我们之前需要将map中的数据拿出来传给这个treeMap否则不能排序
		treeMap.putAll(map);
		// 遍历map
		Set<String> keySet = treeMap.keySet();
		Iterator<String> iter = keySet.iterator();
		String v = "";
		while (iter.hasNext()) {
			String key = iter.next();
			String value = key + treeMap.get(key);
			// Prepending reverses the descending walk. For {a=1, b=2} the loop sees b first,
			// giving "b2", and then a, giving "a1b2". A null value contributes the text "null".
			v = value + v;
		}
		// 这里要去掉url前段url.getUrl()
		String fullUrl = appendUrl(mUrl);
		// replaceAll reads URLData.URL as a regular expression and removes the base address. The
		// signature therefore covers the path and the appended query but not the host.
		String md5Font = fullUrl
				.replaceAll(URLData.URL, "");
		LogUtil.d(PushApplication.context, md5Font + v);

		// 这里根据参数与key进行加密
		String md5 = getMD5(md5Font + CommonUtil.KEY_VALUE + v);
		// The secret is put only into treeMap. The body below is built from the original map, so
		// the secret reaches the server only through the query string.
		treeMap.put("secret", md5);
		String str = gson.toJson(map); // 这里处理传参
		LogUtil.d(PushApplication.context, PushApplication.context
				+ "get请求携带的的参数：" + str);
		// fullUrl always contains "?" from appendUrl, so "&" is the right joiner for the secret.
		String newUrl = fullUrl + "&secret=" + md5;
		RequestParams params = getDefaultParam(newUrl);
		params.setBodyContent(str);
		// Connect timeout in milliseconds: 10 seconds.
		params.setConnectTimeout(10000);

		x.http().get(params, new Callback.CacheCallback<String>() {

			@Override
			public boolean onCache(String result) {
				// Returning false means a cached copy is not accepted in place of the network
				// reply.
				return false;
			}

			@Override
			public void onSuccess(String result) {
				// data为服务器返回null为获取失败，获取异常
				if (result != null) {
					// The success handler runs before the 401 check, so subclasses receive
					// login-expired replies as successes too. A parse error or a missing code
					// field is then swallowed by the catch below.
					handlerUrlSuccess(context, result);
					try {
						JSONObject child = new JSONObject(result);
						// 当没有登录时，进行操作，跳转登录页面并清除token和id
						if (child.getInt("code") == 401) {
							// On code 401 the stored user id and token are removed, so later
							// requests carry no credentials; a nologin entry is also written.
							SharedPreUtil.putString(PushApplication.context,
									"nologin", "24");
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.USER_ID);
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.TOKEN);
							// Open screens are closed through ActivityUtils before LoginActivity
							// is started.
							ActivityUtils.finishAllActivity();
							// 调用如果多次进入此界面时，保证页面只有一个
							LoginActivity lg = new LoginActivity();
							// Calling new on an Activity does not launch it. The login screen is
							// started only when this instance's mActivity is null.
							if (lg.mActivity == null) {
								// 防止页面融合
								Intent tent = new Intent(
										PushApplication.context,
										LoginActivity.class);
								// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context
								// is not an Activity, for example an application context.
								tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(tent);
								// CHECK and isout are static flags in CommonUtil, changed only
								// after the login screen has been started.
								CommonUtil.CHECK = false;
								CommonUtil.isout = true;
							}
						}

					} catch (Exception e) {
						e.getStackTrace();
					}
				} else {
					// A null body is treated the same as a failed request.
					handlerUrlFailse(context);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Any error xUtils reports, including a timeout, goes to the failure handler; the
				// Throwable is not passed on.
				handlerUrlFailse(context);
			}

			// Cancellation calls neither handler, so a cancelled request produces no callback to
			// the subclass.
			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// 网络请求完毕
			}
		});
	}

	/*****************************************************************************
	 * 
	 * Post请求方式，JSON提交
	 * 
	 * 
	 * 
	 * ***************************************************************************
	 */
	public void sendHttpUtilsPost(final Context context, final String mUrl,
			Map map) {

		// 这里进行规则排序,为了secret加密需要按照规则先排序
		// 按照aciahash码进行排序
		Map<String, Object> treeMap = new TreeMap<String, Object>(
				new Comparator<String>() {
					@Override
					public int compare(String obj1, String obj2) {
						// 降序排序
						return obj2.compareTo(obj1);
					}
				});
		// 这里比较重要，我们之前需要将map中的数据拿出来传给这个treeMap否则不能排序
		treeMap.putAll(map);
		// 遍历map
		Set<String> keySet = treeMap.keySet();
		Iterator<String> iter = keySet.iterator();
		String v = "";
		while (iter.hasNext()) {
			String key = iter.next();
			if (!key.contains("file")) {// 键名含file的参数不参与签名
				String value = key + treeMap.get(key);
				// contains is case-sensitive and matches substrings, so a key such as "profile" is
				// also left out of the signature, while "File" is signed.
				v = value + v;
			}
		}
		// 这里要去掉url前段url.getUrl()
		String fullUrl = appendUrl(mUrl);
		String md5Font = fullUrl
				.replaceAll(URLData.URL, "");
		LogUtil.d(PushApplication.context, md5Font + v);
		String md5 = getMD5(md5Font + CommonUtil.KEY_VALUE + v);
		treeMap.put("secret", md5);

		String str = gson.toJson(map); // 这里处理传参
		LogUtil.d(PushApplication.context, "post提交的参数：" + str);
		String newUrl = fullUrl + "&secret=" + md5;
		RequestParams params = getDefaultParam(newUrl);
		params.setConnectTimeout(10000);
		params.setBodyContent(str);

		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				// data为服务器返回null为获取失败，获取异常
				if (result != null) {
					// Reply handling is the same as in sendHttpUtilsGet, including the 401 logout
					// path.
					handlerUrlSuccess(context, result);
					try {
						JSONObject child = new JSONObject(result);
						// 当没有登录时，进行操作，跳转登录页面并清除token和id
						if (child.getInt("code") == 401) {
							SharedPreUtil.putString(PushApplication.context,
									"nologin", "24");
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.USER_ID);
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.TOKEN);
							ActivityUtils.finishAllActivity();
							// 调用如果多次进入此界面时，保证页面只有一个
							LoginActivity lg = new LoginActivity();
							if (lg.mActivity == null) {
								// 防止页面融合
								Intent tent = new Intent(
										PushApplication.context,
										LoginActivity.class);
								tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(tent);
								CommonUtil.CHECK = false;
								CommonUtil.isout = true;
							}

						}

					} catch (Exception e) {
						e.getStackTrace();
					}
				} else {

					handlerUrlFailse(context);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				handlerUrlFailse(context);

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// 网络请求完毕
			}
		});
	}

	/*****************************************************************************
	 * 
	 * post2请求方法
	 * 
	 * 
	 * **************************************************************************
	 */
	public void sendHttpUtilsPost2(final Context context, final String mUrl,
			Map map) {

		// 这里进行规则排序,为了secret加密需要按照规则先排序按照aciahash码进行排序
		Map<String, Object> treeMap = new TreeMap<String, Object>(
				new Comparator<String>() {
					@Override
					public int compare(String obj1, String obj2) {
						// 降序排序
						return obj2.compareTo(obj1);
					}
				});
		// 这里比较重要，我们之前需要将map中的数据拿出来传给这个treeMap否则不能排序
		treeMap.putAll(map);
		// 遍历map
		Set<String> keySet = treeMap.keySet();
		Iterator<String> iter = keySet.iterator();
		String v = "";
		while (iter.hasNext()) {
			String key = iter.next();
			// Signing is the same as in sendHttpUtilsPost: keys containing file are skipped, and
			// the secret goes only into the query string.
			if (!key.contains("file")) {// 键名含file的参数不参与签名
				String value = key + treeMap.get(key);
				v = value + v;
			}
		}
		// 这里要去掉url前段url.getUrl()
		String fullUrl = appendUrl(mUrl);
		String md5Font = fullUrl
				.replaceAll(URLData.URL, "");
		LogUtil.d(PushApplication.context, md5Font + v);

		// 这里根据参数与key进行加密
		String md5 = getMD5(md5Font + CommonUtil.KEY_VALUE + v);
		treeMap.put("secret", md5);

		String str = gson.toJson(map); // 这里处理传参
		LogUtil.d(PushApplication.context, "post提交的参数：" + str);
		String newUrl = fullUrl + "&secret=" + md5;
		RequestParams params = getDefaultParam(newUrl);
		// A 10-second connect timeout, the same as sendHttpUtilsPost; only sendHttpUtilsPost3 uses
		// a longer one.
		params.setConnectTimeout(10000);
		params.setBodyContent(str);

		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				// data为服务器返回null为获取失败，获取异常
				if (result != null) {
					handlerUrlSuccess(context, result);
					try {
						JSONObject child = new JSONObject(result);
						// 当没有登录时，进行操作，跳转登录页面并清除token和id
						if (child.getInt("code") == 401) {
							SharedPreUtil.putString(PushApplication.context,
									"nologin", "24");
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.USER_ID);
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.TOKEN);
							ActivityUtils.finishAllActivity();
							// 调用如果多次进入此界面时，保证页面只有一个
							LoginActivity lg = new LoginActivity();
							if (lg.mActivity == null) {
								// 防止页面融合
								Intent tent = new Intent(
										PushApplication.context,
										LoginActivity.class);
								tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(tent);
								CommonUtil.CHECK = false;
								CommonUtil.isout = true;
							}

						}

					} catch (Exception e) {
						e.getStackTrace();
					}
				} else {

					handlerUrlFailse(context);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				handlerUrlFailse(context);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// 网络请求完毕
			}
		});
	}

	/**
	 * The first field is joined with "?", so the url passed in must not already have a query.
	 * osVersion is the fixed text 2 here, unlike appendUrl2, which sends the device release.
	 */
	public static String appendUrl(String mUrl) {

		// If appVersion has never been stored, the query carries version=null.
		String version = SharedPreUtil.getString(PushApplication.context,
				"appVersion", null);
		// The timestamp is whole seconds: 1234567 ms becomes timestamp=1234.
		long timeInt = System.currentTimeMillis() / 1000;
		mUrl = mUrl + "?os=android&osVersion=2&timestamp=" + timeInt
				+ "&version=" + version;
		return mUrl;
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of info, always 32 characters. If MD5 or
	 * UTF-8 is unavailable, it returns an empty string.
	 */
	public String getMD5(String info) {
		String s = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(info.getBytes("UTF-8"));
			byte encryption[] = md5.digest();
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < encryption.length; i++) {
				// 0xff & turns the signed byte into 0–255. A one-digit result is zero-padded: byte
				// 10 gives "a" and is written "0a", so each byte always adds two characters.
				if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
					strBuf.append("0").append(
							Integer.toHexString(0xff & encryption[i]));
				} else {
					strBuf.append(Integer.toHexString(0xff & encryption[i]));
				}
			}
			s = strBuf.toString();
		} catch (NoSuchAlgorithmException e) {

		} catch (UnsupportedEncodingException e) {

		}
		return s;
	}

	/**
	 * get请求5参数
	 * 
	 * @param context
	 * @param url
	 * @param map
	 */
	public void sendHttpUtilsGet5(final Context context, final String url,
			final String mkey, final String mvalue, final String mkey2,
			final String mvalue2, final String mkey3, final String mvalue3,
			Map map) {
		// 这里进行规则排序,为了secret加密需要按照规则先排序按照aciahash码进行排序
		Map<String, Object> treeMap = new TreeMap<String, Object>(
				new Comparator<String>() {
					@Override
					public int compare(String obj1, String obj2) {
						// 降序排序
						return obj2.compareTo(obj1);
					}
				});
		// 这里比较重要，我们之前需要将map中的数据拿出来传给这个treeMap否则不能排序
		treeMap.putAll(map);
		// 遍历map
		Set<String> keySet = treeMap.keySet();
		Iterator<String> iter = keySet.iterator();
		String v = "";
		while (iter.hasNext()) {
			String key = iter.next();
			String value = key + treeMap.get(key);
			v = value + v;
		}
		// 这里要去掉url前段url.getUrl()
		String fullUrl = appendUrl2(url, mkey, mvalue);
		String md5Font = fullUrl.replaceAll(
				URLData.URL, "");
		LogUtil.d(PushApplication.context, md5Font + v);

		// 这里根据参数与key进行加密
		String md5 = getMD5(md5Font + CommonUtil.KEY_VALUE + v);
		treeMap.put("secret", md5);
		String str = gson.toJson(map); // 这里处理传参
		LogUtil.d(PushApplication.context, PushApplication.context
				+ "get请求携带的的参数：" + str);
		String newUrl = fullUrl + "&secret=" + md5;
		RequestParams params = getDefaultParam(newUrl);
		// These three headers are added after the default userId, ContentType and token headers.
		params.addHeader(mkey, mvalue);
		params.addHeader(mkey2, mvalue2);
		params.addHeader(mkey3, mvalue3);

		params.setBodyContent(str);
		params.setConnectTimeout(10000);

		x.http().get(params, new Callback.CacheCallback<String>() {

			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				// data为服务器返回null为获取失败，获取异常
				if (result != null) {
					try {
						// Unlike the other send methods, the reply is parsed before the success
						// handler runs. Text that is not valid JSON therefore goes to
						// handlerUrlFailse through the JSONException catch.
						JSONObject json = new JSONObject(result);
						if (json != null) {
							handlerUrlSuccess(context, result);
							try {
								// 当没有登录时，进行操作，跳转登录页面并清除token和id
								if (json.getInt("code") == 401) {
									SharedPreUtil.putString(
											PushApplication.context, "nologin",
											"24");
									SharedPreUtil.removeString(
											PushApplication.context,
											CommonUtil.USER_ID);
									SharedPreUtil.removeString(
											PushApplication.context,
											CommonUtil.TOKEN);
									ActivityUtils.finishAllActivity();
									// 调用如果多次进入此界面时，保证页面只有一个
									LoginActivity lg = new LoginActivity();
									if (lg.mActivity == null) {
										// 防止页面融合
										Intent tent = new Intent(
												PushApplication.context,
												LoginActivity.class);
										tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(tent);
										CommonUtil.CHECK = false;
										CommonUtil.isout = true;
									}
								}
							} catch (Exception e) {
								// A missing code field lands here and is ignored, after
								// handlerUrlSuccess has already run.
								e.getStackTrace();
							}
						} else {
							handlerUrlFailse(context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handlerUrlFailse(context);
					}
				} else {
					handlerUrlFailse(context);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handlerUrlFailse(context);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// 网络请求完毕
			}
		});
	}

	/**
	 * Joins the common fields with "&" if the url already has a query and with "?" otherwise, then
	 * adds key=value last. For example, a?id=5 becomes
	 * a?id=5&os=android&osVersion=<release>&timestamp=…&version=…&key=value. Neither key nor value
	 * is URL-encoded.
	 */
	public static String appendUrl2(String mUrl, String key, String value) {

		String version = SharedPreUtil.getString(PushApplication.context,
				"appVersion", null);
		if (mUrl.contains("?")) {
			long timeInt2 = System.currentTimeMillis() / 1000;
			mUrl = mUrl + "&os=android&osVersion=" + Build.VERSION.RELEASE
					+ "&timestamp=" + timeInt2 + "&version=" + version + "&"
					+ key + "=" + value;
		} else {
			long timeInt = System.currentTimeMillis() / 1000;
			mUrl = mUrl + "?os=android&osVersion=" + Build.VERSION.RELEASE
					+ "&timestamp=" + timeInt + "&version=" + version + "&"
					+ key + "=" + value;
		}
		return mUrl;
	}

	/*****************************************************************************
	 * 
	 * post请求接口，设置了较长的超时时间
	 * 
	 * 
	 * 
	 * ***************************************************************************
	 */
	public void sendHttpUtilsPost3(final Context context, final String mUrl,
			Map map) {

		// 这里进行规则排序,为了secret加密需要按照规则先排序按照aciahash码进行排序
		Map<String, Object> treeMap = new TreeMap<String, Object>(
				new Comparator<String>() {
					@Override
					public int compare(String obj1, String obj2) {
						// 降序排序
						return obj2.compareTo(obj1);
					}
				});
		// 这里比较重要，我们之前需要将map中的数据拿出来传给这个treeMap否则不能排序
		treeMap.putAll(map);
		// 遍历map
		Set<String> keySet = treeMap.keySet();
		Iterator<String> iter = keySet.iterator();
		String v = "";
		while (iter.hasNext()) {
			String key = iter.next();
			// As in the other POST methods, keys containing file are not signed.
			if (!key.contains("file")) {// 键名含file的参数不参与签名
				String value = key + treeMap.get(key);
				v = value + v;
			}
		}
		// 这里要去掉url前段url.getUrl()
		String fullUrl = appendUrl(mUrl);
		String md5Font = fullUrl
				.replaceAll(URLData.URL, "");
		LogUtil.d(PushApplication.context, md5Font + v);

		// 这里根据参数与key进行加密
		String md5 = getMD5(md5Font + CommonUtil.KEY_VALUE + v);
		treeMap.put("secret", md5);

		String str = gson.toJson(map); // 这里处理传参
		LogUtil.d(PushApplication.context, "post提交的参数：" + str);
		String newUrl = fullUrl + "&secret=" + md5;
		// The connect timeout set below is 110000 ms, eleven times the 10 seconds used by the
		// other send methods.
		RequestParams params = getDefaultParam(newUrl);
		//长时间连接超时
		params.setConnectTimeout(110000);
		params.setBodyContent(str);

		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				// data为服务器返回null为获取失败，获取异常
				if (result != null) {
					// Reply handling is the same as in sendHttpUtilsPost.
					handlerUrlSuccess(context, result);
					try {
						JSONObject child = new JSONObject(result);
						// 当没有登录时，进行操作，跳转登录页面并清除token和id
						if (child.getInt("code") == 401) {
							SharedPreUtil.putString(PushApplication.context,
									"nologin", "24");
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.USER_ID);
							SharedPreUtil.removeString(
									PushApplication.context, CommonUtil.TOKEN);
							ActivityUtils.finishAllActivity();
							// 调用如果多次进入此界面时，保证页面只有一个
							LoginActivity lg = new LoginActivity();
							if (lg.mActivity == null) {
								// 防止页面融合
								Intent tent = new Intent(
										PushApplication.context,
										LoginActivity.class);
								tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(tent);
								CommonUtil.CHECK = false;
								CommonUtil.isout = true;
							}

						}

					} catch (Exception e) {
						e.getStackTrace();
					}
				} else {

					handlerUrlFailse(context);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				handlerUrlFailse(context);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			// Called by xUtils after success, error or cancellation; it does no work here.
			@Override
			public void onFinished() {
				// 网络请求完毕
			}
		});
	}

	/*****************************************************************************
	 * 
	 * 
	 * 
	 * 定义抽象方法，使实例化对象时可以更新UI
	 * 
	 * 
	 * ****************************************************************************
	 */

	// 失败
	public abstract void handlerUrlFailse(Context context);

	// 成功
	public abstract void handlerUrlSuccess(Context context, String result);

	// 无网络
	public abstract void noNet(Context context);
}
