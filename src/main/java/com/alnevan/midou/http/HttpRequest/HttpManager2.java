/*
 * Sends signed HTTP requests to the app's server through either OkHttp or xUtils and hands each
 * parsed JSON reply to the abstract handlerUrlSuccess or handlerUrlFailse hooks that a subclass
 * supplies. Every send method does the same preparation. It appends platform, OS version, a
 * seconds timestamp and the stored app version to the URL with appendUrl or appendUrl2. It then
 * builds a parameter string in ascending key order, takes the MD5 of the URL (with URLData.URL
 * removed) plus CommonUtil.KEY_VALUE plus that string, and adds the hash as the secret query
 * parameter. The token and userId statics are reread from shared preferences before use and become
 * request headers. OkHttp replies reach the hooks through CommonUtil.runOnUIThread, while xUtils
 * callbacks call them directly.
 */
package com.alnevan.midou.http.HttpRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 请求封装   okhttp，xUtils
 */
public abstract class HttpManager2 {
    /**
     * Holds the URL most recently built by appendUrl or appendUrl2. It is static, so every
     * instance overwrites it and it keeps only the last call's result.
     */
    private static String mUrl;
    private static String mUrl1;
    /**
     * Shared by all instances and reread from shared preferences by getDefaultParam and most send
     * methods before headers are built, so a value set by one request stays visible to later ones.
     */
    static String userId;
    static String token;
    /**
     * One static Gson instance serialises every parameter map into the JSON request body.
     */
    private static Gson gson = new Gson();
    /**
     * Created lazily by the first OkHttp send method that finds it null, with a 10-second read
     * timeout. It is then reused for that instance's later OkHttp calls, except in
     * sendHttpUtilsGetLog, which builds its own client.
     */
    private OkHttpClient mMOkHttpClient;
    static Map<String, Object> map;
    /**
     * Media type of every OkHttp request body built here, so the server receives the Gson output
     * as UTF-8 JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The onSuccess handlers of sendHttpUtilsPost and sendHttpUtilsGet3 act only while this is 0.
     * Each assignment in this class, including sendHttpUtilsGet3's reset at its start, sets it to
     * 0.
     */
    private int timeout = 0;

    /**
     * 获取配置url
     *
     * @param mUrl 要获取内容的url
     * @return RequestParams 相应带标头信息的RequestParams
     */
    public static RequestParams getDefaultParam(String mUrl) {
        // Reads the stored token and user id into the shared statics before building the headers,
        // so every xUtils request built here carries the credentials saved most recently. The
        // caller then adds the body, timeouts and any extra headers to the returned params.
        token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN, null);
        userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        RequestParams params = new RequestParams(mUrl);
        params.addHeader("userId", userId);
        params.addHeader("ContentType", "application/json;charset=utf-8");
        params.addHeader("token", token);
        return params;
    }

    /**
     * okhttp3 post
     *
     * @param context   上下文
     * @param mUrl      要发送post的url
     * @param paramsMap 发送的参数集合
     */
    public void sendOkHttpPost(final Context context, String mUrl, Map paramsMap) {
        // Refreshes the credentials first because the token check below decides which headers the
        // request gets.
        token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN, null);
        userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        // recursion flattens the map, nested maps and arrays included, into one string in
        // ascending key order. Keys containing "file" are skipped, so uploaded files do not change
        // the signature.
        String recursion = recursion(paramsMap).trim();
        LogUtil.d(PushApplication.context, "OKhttp  post   recursion--------:" + recursion);
        String fullUrl = appendUrl(mUrl);
        // replaceAll treats URLData.URL as a regular expression. What remains, usually the path
        // plus the appended query, is the part of the URL covered by the signature.
        String before_secert_okhttp = fullUrl.replaceAll(URLData.URL, "");
        LogUtil.d(PushApplication.context,"okhttp  post :"+before_secert_okhttp + recursion);
        // The signature is MD5(stripped URL + CommonUtil.KEY_VALUE + parameter string). For
        // example, a map {b=2, a=1} contributes "a1b2" after the key.
        String sert = getMD5(before_secert_okhttp + CommonUtil.KEY_VALUE + recursion);
        String params = gson.toJson(paramsMap);
        LogUtil.d(PushApplication.context,"okhttp   post提交的参数：" +params);
        // appendUrl always produces a query string, so the secret can be joined with "&".
        String url = fullUrl + "&secret=" + sert;

        // The request sends this JSON body. The form builder below is filled but not attached to
        // the request.
        RequestBody body = RequestBody.create(JSON, params);  // jsonform参数
        // formbody参数
        FormBody.Builder fBuilder = new FormBody.Builder();
        if (paramsMap != null) {
            for (Map.Entry<String, Object> s : ((Map<String, Object>) paramsMap).entrySet()) {
                fBuilder.add(s.getKey(), String.valueOf(s.getValue()));
            }
        }

        //创建okhttpclient对象，并设置超时时间
        if (mMOkHttpClient == null)
            mMOkHttpClient = new OkHttpClient().newBuilder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        // With a stored token, userId, ContentType and token headers are sent. Without one, only
        // ContentType is sent, so anonymous posts still go through.
        Request request;
        if (token != null) {
            request = new Request.Builder().url(url)
                    .addHeader("userId", userId)
                    .addHeader("ContentType", "application/json;charset=utf-8")
                    .addHeader("token", token)
                    .post(body)
                    .build();
        } else {
            request = new Request.Builder().url(url)
                    .post(body)
                    .addHeader("ContentType", "application/json;charset=utf-8")
                    .build();
        }
        // enqueue runs the call on OkHttp's worker threads, so the method returns before any reply
        // arrives.
        final Call call = mMOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure or timeout broadcasts close_tcp with msg "timeout" and then
                // reports failure to the subclass. The broadcast is sent before the hook runs.
                call.cancel();
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentclose = new Intent("android.intent.action.close_tcp");
                        intentclose.putExtra("msg","timeout");
                        PushApplication.context.sendBroadcast(intentclose);
                        handlerUrlFailse(context);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread before switching threads. The HTTP status
                // is not checked here, so any body that parses as JSON counts as success.
                String jsonData = response.body().string();
                final JSONObject jsonObject;
                try {
                    // Parsing happens before posting, so only a valid JSONObject ever reaches
                    // handlerUrlSuccess. A body that is not JSON goes to the catch block and
                    // becomes a failure.
                    jsonObject = new JSONObject(jsonData);
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handlerUrlSuccess(context, jsonObject);
                            call.cancel();
                        }
                    });
                } catch (Exception e) {
                    e.getStackTrace();
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handlerUrlFailse(context);
                        }
                    });
                }
            }
        });
    }


    /**
     * xUtils  接口请求    post
     *
     * @param context   上下文
     * @param paramsMap 发送的参数集合
     */
    public void sendHttpUtilsPost(final Context context, String url, Map paramsMap) {
        // The signature is built the same way as in sendOkHttpPost. The credentials are not reread
        // here because getDefaultParam reads them when the request params are built below.
        String recursion = recursion(paramsMap).trim();
        LogUtil.d(PushApplication.context, "recursion--------:" + recursion);
        String fullUrl = appendUrl(url);
        String before_secert = fullUrl.replaceAll(URLData.URL, "");


        LogUtil.d(PushApplication.context, before_secert + recursion);
        LogUtil.d(PushApplication.context, "md5之前；" + before_secert + recursion);
        // An MD5 failure yields an empty string from getMD5, which would then be sent as an empty
        // secret.
        String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + recursion);

        String params = gson.toJson(paramsMap);
        LogUtil.d(PushApplication.context, "post提交的参数：" + params);
        //添加secret  md5 一个
        url = fullUrl + "&secret=" + sert;
        // getDefaultParam receives the URL that already carries the secret, so the signed query
        // reaches the server unchanged.
        final RequestParams params1 = getDefaultParam(url);

        params1.setBodyContent(params);
        //设置超时
        params1.setConnectTimeout(50 * 1000);
        // The connect timeout above is 50 seconds, and cached replies are kept for up to 60
        // seconds.
        params1.setCacheMaxAge(60 * 1000);
        // xUtils invokes this callback itself, so the handlers below run in its callback context
        // without going through CommonUtil.runOnUIThread.
        x.http().post(params1, new org.xutils.common.Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                // The cached text is stored in the callback, but only onSuccess passes data to the
                // subclass.
                this.result = result;
                return true;
            }

            @Override
            public void onSuccess(String result) {
                // Gated by the timeout field, so replies are handled only while it is 0.
                if (timeout == 0) {
                    try {
                        JSONObject data = null;
                        data = new JSONObject(result);
                        if (data != null) {
                            // handlerUrlSuccess runs before the code is inspected, so the subclass
                            // sees every parsed reply, including error codes such as 401.
                            handlerUrlSuccess(context, data);
                            String code = data.getString("code");
                            // The nested check means only a code of exactly 401 triggers the
                            // close_tcp broadcast. Other non-zero codes are left to the subclass.
                            if (Integer.valueOf(code) != 0)
                            if (Integer.valueOf(code) == 401) {
                                //token失效过期
                                Intent intent1 = new Intent("android.intent.action.close_tcp");
                                // An empty msg tells close_tcp receivers that the token expired,
                                // unlike the "timeout" value that the OkHttp failure paths send.
                                intent1.putExtra("msg","");
                                PushApplication.context.sendBroadcast(intent1);
                            }
                        } else {
                            handlerUrlFailse(context);
                        }
                    } catch (JSONException e) {
                        // A missing or non-string "code" lands here after handlerUrlSuccess has
                        // already run, so the subclass is not told about it twice.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(PushApplication.context, "异常--------：" + ex.toString());
                // On a transport error only the loading dialog is dismissed. handlerUrlFailse is
                // not called on this path.
                MakeLoadingDialog.dismisDialog(context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Appends the common query fields and returns the result. It uses "&" when the URL already has
     * a query and "?" otherwise; for example, "/user/info" becomes
     * "/user/info?os=android&osVersion=…&timestamp=…&version=…".
     */
    public static String appendUrl(String url) {
        // A missing stored version is concatenated as the text "null".
        String appVersion = SharedPreUtil.getString(PushApplication.context, "appVersion", null);
        // The timestamp is in whole seconds, so two requests within the same second produce the
        // same URL and signature.
        long time2 = System.currentTimeMillis() / 1000;
        // Only the presence of "?" is checked, so a URL ending in "?" gets "&os=…" directly after
        // it.
        if (url.contains("?")) {
            mUrl = url + "&os=android&osVersion=" + Build.VERSION.RELEASE + "&timestamp=" + time2 + "&version=" + appVersion;
        } else {
            mUrl = url + "?os=android&osVersion=" + Build.VERSION.RELEASE + "&timestamp=" + time2 + "&version=" + appVersion;
        }
        LogUtil.d(PushApplication.context, "拼接后  新的URL---------------------------：" + mUrl);
        return mUrl;
    }

    /**
     * Same as appendUrl, with one extra key=value pair added after the version. The pair is
     * neither URL-encoded nor sorted, so it is signed exactly as written.
     */
    public static String appendUrl2(String url, String key, String value) {
        String appVersion = SharedPreUtil.getString(PushApplication.context, "appVersion", null);
        long time2 = System.currentTimeMillis() / 1000;
        if (url.contains("?")) {
            mUrl = url + "&os=android&osVersion=" + Build.VERSION.RELEASE + "&timestamp=" + time2 + "&version=" + appVersion + "&" + key + "=" + value;
        } else {
            mUrl = url + "?os=android&osVersion=" + Build.VERSION.RELEASE + "&timestamp=" + time2 + "&version=" + appVersion + "&" + key + "=" + value;
        }
        return mUrl;
    }

    /**
     * 计算字符串的MD5，返回小写十六进制，出错时返回空串
     */
    public String getMD5(String info) {
        // The empty-string default is what callers receive if MD5 or UTF-8 is unavailable.
        String s = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Hashing UTF-8 bytes makes the digest independent of the device's default charset.
            md5.update(info.getBytes("UTF-8"));
            byte[] encryption = md5.digest();
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" instead
                // of a sign-extended "ffffffff".
                String hex = Integer.toHexString(encryption[i] & 0xff);
                // Single-digit values are padded, so byte 0x0a becomes "0a" and the result is
                // always 32 lowercase hex characters.
                if (hex.length() == 1) {
                    strBuf.append("0").append(hex);
                } else {
                    strBuf.append(hex);
                }
            }
            s = strBuf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return s;
    }

    /**
     * okhttp get请求（参数以json放在PATCH请求体中），未登录时跳转登录页
     *
     * @param context
     * @param url0    地址
     */
    public void sentOkhttpGet(final Context context, String url0, Map paramsMap) {
        // Despite its name, this sends a PATCH with a JSON body. It needs both stored credentials;
        // if either is missing, it redirects to login instead.
        token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN, null);
        userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        if (token != null && userId != null) {
            // The comparator reverses natural String order, so the iteration below visits keys
            // from largest to smallest.
            Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
                public int compare(String obj1, String obj2) {
                    return obj2.compareTo(obj1);
                }
            });
            // paramsMap must be non-null, because putAll would throw on a null map.
            treeMap.putAll(paramsMap);
            Iterator<String> iter = treeMap.keySet().iterator();
            String v = "";
            // Each key+value pair is prepended while iterating in descending order, which yields
            // ascending order. For example, {a=1, b=2} visits b then a, giving "b2" and then
            // "a1b2". Values are flattened with their string form, not through recursion.
            while (iter.hasNext()) {
                String key = iter.next();
                String value = key + treeMap.get(key);
                v = value + v;
            }
            //secret
            String fullUrl = appendUrl(url0);
            String before_secert = fullUrl.replaceAll(URLData.URL, "");
            LogUtil.d(PushApplication.context, before_secert + v);
            // The signature is built from the same parts as in the POST methods, but the parameter
            // string here is the flat concatenation built above.
            String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + v);
            treeMap.put("secret", sert);
            String params = gson.toJson(paramsMap);

            LogUtil.d(PushApplication.context, PushApplication.context + "get请求携带的的参数：" + params);
            // The secret goes on the URL and the JSON body carries the original map. Adding the
            // secret to treeMap above does not change either.
            String url = fullUrl + "&" + "secret=" + sert;
            final long timeMillis = System.currentTimeMillis();
            // Shares the lazily built client with sendOkHttpPost, so the 10-second read timeout
            // applies to both.
            if (mMOkHttpClient == null) {
                mMOkHttpClient = new OkHttpClient().newBuilder().readTimeout(10, TimeUnit.SECONDS).build();
            }
            RequestBody body = RequestBody.create(JSON, params);  // jsonform参数
            // header() replaces any earlier value for the same name, so each header appears once.
            Request request = new Request.Builder()
                    .url(url).header("userId", userId)
                    .header("ContentType", "application/json;charset=utf-8")
                    .header("token", token)
                    .patch(body).build();
            Call call = mMOkHttpClient.newCall(request);
            // As in sendOkHttpPost, a failure broadcasts close_tcp with "timeout" and then calls
            // handlerUrlFailse.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentclose = new Intent("android.intent.action.close_tcp");
                            intentclose.putExtra("msg", "timeout");
                            PushApplication.context.sendBroadcast(intentclose);

                            handlerUrlFailse(context);
                        }
                    });

                    LogUtil.d(PushApplication.context, "请求超时 ----:" + e);
                    LogUtil.d(PushApplication.context, "请求时长：" + (System.currentTimeMillis() - timeMillis));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Only 2xx statuses are parsed. Any other status closes the response and
                    // reports failure without reading the body.
                    boolean b = response.isSuccessful();
                    if (b) {
                        LogUtil.d(PushApplication.context, "okhttp get请求 成功");
                        final String string = response.body().string();
                        final JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(string);
                            // Requires an integer "code" field. A body without one throws here and
                            // is treated as a failure, even if it is valid JSON.
                            jsonObject.getInt("code");
                            CommonUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This test runs after the body was already parsed, so every
                                    // case that reaches it passes to handlerUrlSuccess.
                                    if (string != null) {
                                        handlerUrlSuccess(context, jsonObject);
                                    } else {
                                        handlerUrlFailse(context);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.getStackTrace();
                            CommonUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    handlerUrlFailse(context);
                                }
                            });
                        }
                        // The body has already been read into a string, so cancelling the call
                        // here does not affect the result.
                        call.cancel();
                    } else {
                        // Closing releases the unread body's connection, because the body is never
                        // consumed on this path.
                        response.close();
                        CommonUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerUrlFailse(context);
                            }
                        });
                    }

                }
            });
        } else {
            // Missing credentials skip the network entirely. The dialog is closed and the login
            // screen is opened by its action string.
            MakeLoadingDialog.dismisDialog(context);
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and Android
            // requires the flag when starting an activity from such a context.
            Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Works like sentOkhttpGet, sending a PATCH with a signed URL and JSON body. It differs in two
     * ways: an empty map skips sorting, and missing credentials end the method silently without a
     * redirect or callback.
     */
    public void sendHttpUtilsGet(final Context context, String url0, Map paramsMap) {
        token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN, null);
        userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        if (token != null && userId != null) {
            Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
                public int compare(String obj1, String obj2) {
                    // This log line runs on every key comparison while putAll sorts the map.
                    LogUtil.d(PushApplication.context, "222  降序排序---------------------------------");
                    return obj2.compareTo(obj1);
                }
            });
            LogUtil.d(PushApplication.context, "111---------------------------------");
            String v = "";
            // With no parameters the signature covers only the stripped URL and KEY_VALUE.
            if (paramsMap.size() > 0) {
                treeMap.putAll(paramsMap);
                Iterator<String> iter = treeMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = key + treeMap.get(key);
                    v = value + v;
                }
            }
            //secret
            String fullUrl = appendUrl(url0);
            String before_secert = fullUrl.replaceAll(URLData.URL, "");
            LogUtil.d(PushApplication.context, before_secert + v);
            String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + v);
            treeMap.put("secret", sert);
            String params = gson.toJson(paramsMap);

            LogUtil.d(PushApplication.context, "get请求携带的的参数：" + params);
            String url = fullUrl + "&" + "secret=" + sert;
            final long timeMillis = System.currentTimeMillis();
            if (mMOkHttpClient == null) {
                mMOkHttpClient = new OkHttpClient().newBuilder().readTimeout(10, TimeUnit.SECONDS).build();
            }
            RequestBody body = RequestBody.create(JSON, params);  // jsonform参数


            // Uses the same header set and PATCH body as sentOkhttpGet.
            Request request = new Request.Builder()
                    .url(url).header("userId", userId)
                    .header("ContentType", "application/json;charset=utf-8")
                    .header("token", token)
                    .patch(body).build();
            final Call call = mMOkHttpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentclose = new Intent("android.intent.action.close_tcp");
                            intentclose.putExtra("msg", "timeout");
                            PushApplication.context.sendBroadcast(intentclose);

                            handlerUrlFailse(context);
                        }
                    });

                    LogUtil.d(PushApplication.context, "请求超时 ----");
                    LogUtil.d(PushApplication.context, "请求时长：" + (System.currentTimeMillis() - timeMillis));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    boolean b = response.isSuccessful();
                    if (b) {
                        LogUtil.d(PushApplication.context, "okhttp get请求 成功");
                        final String string = response.body().string();
                        final JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(string);
                            // A missing or non-integer "code" throws into the catch block, so the
                            // subclass gets a failure instead of the reply.
                            jsonObject.getInt("code");
                            if (string != null) {
                                CommonUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlerUrlSuccess(context, jsonObject);
                                    }
                                });
                            } else {
                                CommonUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlerUrlFailse(context);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                            CommonUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    handlerUrlFailse(context);
                                }
                            });
                        }
                        call.cancel();
                    } else {
                        response.close();
                        CommonUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerUrlFailse(context);
                            }
                        });
                    }

                }
            });
        }

    }

    /**
     * xUtils 请求抽象
     *
     * @param object 成功返回的json
     */
    public abstract void handlerUrlSuccess(Context context, JSONObject object);

    /**
     * xUtils 请求抽象
     */
    public abstract void handlerUrlFailse(Context context);

    /**
     * A countdown timer with empty callbacks. As a non-static inner class, each instance keeps a
     * reference to its enclosing manager.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * xUtils get请求，url追加一个参数，并作为请求头
     */
    public void sendHttpUtilsGet3(final Context context, String url0, String parament, String parament_corr, Map paramsMap) {
        // Resetting timeout before sending means the onSuccess gate below lets this request's
        // reply through.
        timeout = 0;
        // The parameter string is built flat in ascending key order, as in sentOkhttpGet. No
        // credential check is made here.
        Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });
        treeMap.putAll(paramsMap);
        Set<String> keySet = treeMap.keySet();
        Iterator<String> iter = keySet.iterator();
        String v = "";
        while (iter.hasNext()) {
            String key = iter.next();
            String value = key + treeMap.get(key);
            v = value + v;
        }
        //secret
        String fullUrl = appendUrl2(url0, parament, parament_corr);
        String before_secert = fullUrl.replaceAll(URLData.URL, "");
        LogUtil.d(PushApplication.context, before_secert + v);
        String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + v);
        treeMap.put("secret", sert);
        String params = gson.toJson(paramsMap);

        LogUtil.d(PushApplication.context, PushApplication.context + "get请求携带的的参数：" + params);
        String url = fullUrl + "&secret=" + sert;
        final RequestParams params1 = getDefaultParam(url);

        // The same pair is also sent as a header, alongside the userId, token and ContentType
        // headers from getDefaultParam.
        params1.addHeader(parament, parament_corr);
        // A JSON body is attached even though this is a GET.
        params1.setBodyContent(params);
        params1.setConnectTimeout(10 * 1000);
        // Returning false from onCache makes this callback ignore cached text, so only onSuccess
        // delivers data.
        x.http().get(params1, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(final String result) {
                // Because this method sets timeout to 0 when it starts, its own reply passes this
                // check.
                if (timeout == 0) {
                    if (result != null) {
                        try {
                            JSONObject data = new JSONObject(result);
                            try {
                                // A missing or non-integer code is only logged away here, so
                                // handlerUrlSuccess still runs.
                                data.getInt("code");
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                            if (data != null) {

                                // The later getString("code") throws JSONException if the field is
                                // missing. It is caught below after the subclass has already been
                                // called.
                                handlerUrlSuccess(context, data);
                                data.getString("code");
                            } else {
                                handlerUrlFailse(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        handlerUrlFailse(context);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike sendHttpUtilsPost, a transport error here reaches the subclass through
                // handlerUrlFailse.
                handlerUrlFailse(context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * xUtils get请求，url追加一个参数，并添加两个请求头
     */
    public void sendHttpUtilsGet4(final Context context, String url0, String parament, String parament_corr, String parament1, String parament_corr1, Map paramsMap) {
        // Like sendHttpUtilsGet3 but without resetting timeout, because onSuccess here does not
        // check it. The first pair goes into the signed URL and both pairs are sent as headers.
        Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });
        treeMap.putAll(paramsMap);
        Set<String> keySet = treeMap.keySet();
        Iterator<String> iter = keySet.iterator();
        String v = "";
        while (iter.hasNext()) {
            String key = iter.next();
            String value = key + treeMap.get(key);
            v = value + v;
        }
        //secret
        String fullUrl = appendUrl2(url0, parament, parament_corr);
        String before_secert = fullUrl.replaceAll(URLData.URL, "");
        LogUtil.d(PushApplication.context, before_secert + v);
        String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + v);
        treeMap.put("secret", sert);
        String params = gson.toJson(paramsMap);

        LogUtil.d(PushApplication.context, PushApplication.context + "get请求携带的的参数：" + params);
        String url = fullUrl + "&secret=" + sert;
        final RequestParams params1 = getDefaultParam(url);
        // getDefaultParam has already set userId, ContentType and token, so both pairs are added
        // on top of those.
        params1.addHeader(parament, parament_corr);
        params1.addHeader(parament1, parament_corr1);
        params1.setBodyContent(params);
        params1.setConnectTimeout(10 * 1000);
        // Replies are handled as in sendHttpUtilsGet3: the subclass gets each parsed JSON object,
        // and transport errors call handlerUrlFailse.
        x.http().get(params1, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(final String result) {
                if (result != null) {
                    try {

                        JSONObject data = new JSONObject(result);

                        if (data != null) {

                            handlerUrlSuccess(context, data);
                            data.getString("code");
                        } else {
                            handlerUrlFailse(context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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

            }
        });

    }

    /**
     * xUtils get请求，url追加一个参数，并添加三个请求体参数
     */
    public void sendHttpUtilsGet5(final Context context, String url0, String parament, String parament_corr, String parament1, String parament_corr1, String parament3, String parament_corr3, Map paramsMap) {
        // Like sendHttpUtilsGet4, but only the first pair is signed in the URL. All three pairs
        // are then added as body parameters.
        Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });
        treeMap.putAll(paramsMap);
        Set<String> keySet = treeMap.keySet();
        Iterator<String> iter = keySet.iterator();
        String v = "";
        while (iter.hasNext()) {
            String key = iter.next();
            String value = key + treeMap.get(key);
            v = value + v;
        }
        //secret
        String fullUrl = appendUrl2(url0, parament, parament_corr);
        String before_secert = fullUrl.replaceAll(URLData.URL, "");
        LogUtil.d(PushApplication.context, before_secert + v);
        String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + v);
        treeMap.put("secret", sert);
        String params = gson.toJson(paramsMap);

        LogUtil.d(PushApplication.context, PushApplication.context + "get请求携带的的参数：" + params);
        try {
            URLEncoder.encode(params,"utf-8");
        } catch (Exception e) {
            e.getStackTrace();
        }
        String url = fullUrl + "&secret=" + sert;
        final RequestParams params1 = getDefaultParam(url);
        // These three body parameters do not affect the signature, which covers only the URL and
        // paramsMap.
        params1.addBodyParameter(parament, parament_corr);
        params1.addBodyParameter(parament1, parament_corr1);
        params1.addBodyParameter(parament3, parament_corr3);
       // The JSON body content is set after the body parameters, and xUtils decides how the two
       // are combined in the request.
       params1.setBodyContent(params);
        params1.setConnectTimeout(10 * 1000);
        x.http().get(params1, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(final String result) {
                if (result != null) {
                    try {

                        JSONObject data = new JSONObject(result);

                        if (data != null) {

                            handlerUrlSuccess(context, data);
                            try {
                                data.getInt("code");
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            handlerUrlFailse(context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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

            }
        });

    }
    /**
     * xUtils  接口请求    post   userType 为2的单独调接口2
     *
     * @param context   上下文
     * @param paramsMap 发送的参数集合
     */
    public void sendHttpUtilsPost2(final Context context, String url, Map paramsMap) {
        // The user type is added to the signature string after the sorted parameters, not in key
        // order. For example, {a=1} signs as "a1userType2".
        String recursion = recursion(paramsMap).trim();
        String use="userType2";
        recursion=recursion+use;
        // Mutates the caller's map, so paramsMap must be mutable. The JSON body then includes
        // userType=2 even though the recursion above did not see it.
        paramsMap.put("userType",2);
        LogUtil.d(PushApplication.context, "recursion--------:" + recursion);
        String fullUrl = appendUrl(url);
        String before_secert = fullUrl.replaceAll(URLData.URL, "");


        LogUtil.d(PushApplication.context, before_secert + recursion);
        LogUtil.d(PushApplication.context, "md5之前；" + before_secert + recursion);
        // The signature covers the stripped URL, KEY_VALUE, the sorted parameters and the trailing
        // "userType2".
        String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + recursion);

        String params = gson.toJson(paramsMap);
        LogUtil.d(PushApplication.context, "post提交的参数：" + params);

        //添加secret  md5 一个
        url =fullUrl+"&secret="+ sert;
        // getDefaultParam also reloads the token and userId used as headers.
        final RequestParams params1 = getDefaultParam(url);

        params1.setBodyContent(params);

        // Uses a 10-second connect timeout, shorter than sendHttpUtilsPost's 50 seconds, and sets
        // no cache age.
        params1.setConnectTimeout(10 * 1000);

        LogUtil.d(PushApplication.context, "post请求发送了----------------");
        x.http().post(params1, new org.xutils.common.Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return true;
            }

            @Override
            public void onSuccess(String result) {
                JSONObject data = null;
                try {
                    data = new JSONObject(result);
                    if (data != null) {

                        // Every parsed reply goes to the subclass whatever its code. Unlike
                        // sendHttpUtilsPost, no timeout gate or 401 broadcast applies here.
                        handlerUrlSuccess(context, data);
                        String code = data.getString("code");
                        if (Integer.valueOf(code) == 0) {
                        }

                    } else {
                        handlerUrlFailse(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(PushApplication.context, "异常--------：" + ex.toString());
                // As in sendHttpUtilsPost, errors only dismiss the loading dialog and do not call
                // handlerUrlFailse.
                MakeLoadingDialog.dismisDialog(context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Visits keys in descending order like recursion, but appends each piece instead of prepending
     * it, so the keys come out in descending order. Nested maps and array elements are flattened
     * by recursion, not by this method.
     */
    private String recursion2(Map<String, Object> object) {
        String v = "";
        Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });
        treeMap.putAll(object);
        Set<String> keySet = treeMap.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // Any key containing "file", such as "avatarFile", is left out of the signing string.
            if (key.contains("file")) {
                continue;
            }
            Object mkey = treeMap.get(key);
            // Nested maps must be HashMap instances, or the cast throws ClassCastException.
            if (mkey instanceof Map) {
                String value = key + recursion((HashMap<String, Object>) treeMap.get(key));
                v = value + v;
            } else if (mkey instanceof Object[]) {
                // Each array element must be a HashMap. The first element is written as key + "0"
                // + its flattened content, and later ones as index + content.
                for (int i = 0; i < ((Object[]) mkey).length; i++) {
                    if (i == 0) {
                        String value = key + i + recursion((HashMap<String, Object>) ((Object[]) mkey)[i]);
                        LogUtil.d(PushApplication.context, "value -------------------:" + value);
                        v = v + value;
                    } else {
                        String value = i + recursion((HashMap<String, Object>) ((Object[]) mkey)[i]);
                        LogUtil.d(PushApplication.context, "value -------------------:" + value);
                        v = v + value;
                    }
                }
            } else {
                LogUtil.d(PushApplication.context, "userType 2 -------------------");

                String value = key + treeMap.get(key);
                // Plain values use their string form, so a null value becomes "keynull".
                v = v + value;
            }
        }
        return v;
    }

    /*
    *递归拼接，secret
    * */
    private String recursion(Map<String, Object> object) {
        // Flattens a parameter map into the signing string. Each key is followed by its value, in
        // ascending key order, and nested structures are handled recursively. For example,
        // {name=x, info={b=2, a=1}} visits name, then info, and gives "infoa1b2namex".
        String v = "";
        // Iterating in reverse order while prepending is what makes the output ascending.
        Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });
        treeMap.putAll(object);
        Set<String> keySet = treeMap.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // Keys containing "file" are skipped at every nesting level, because recursion is
            // applied again to nested maps.
            if (key.contains("file")) {
                continue;
            }
            Object mkey = treeMap.get(key);
            // A nested map is flattened by a recursive call and then prefixed by its own key. It
            // must be a HashMap, or the cast throws ClassCastException.
            if (mkey instanceof Map) {
                String value = key + recursion((HashMap<String, Object>) treeMap.get(key));
                v = value + v;
            } else if (mkey instanceof Object[]) {
                // For an array under "list" holding {k=1} and {k=2}, with v already "namex", the
                // first element is prepended and the second appended. This gives
                // "list0k1namex1k2".
                for (int i = 0; i < ((Object[]) mkey).length; i++) {
                    if (i == 0) {
                        String value = key + i + recursion((HashMap<String, Object>) ((Object[]) mkey)[i]);
                        LogUtil.d(PushApplication.context, "value -------------------:" + value);
                        // Only element 0 is prepended, with the array key, so it lands in its
                        // sorted position.
                        v = value + v;
                    } else {
                        String value = i + recursion((HashMap<String, Object>) ((Object[]) mkey)[i]);
                        LogUtil.d(PushApplication.context, "value -------------------:" + value);
                        // Later elements carry only their index and are appended to the end of the
                        // string built so far.
                        v = v + value;
                    }
                }
            } else {
                String value = key + treeMap.get(key);
                // Scalars are prepended like the flat loops in the GET methods, so a map with no
                // nesting gives the same string.
                v = value + v;
            }

        }
        return v;
    }

    /**
     * get请求，不带token与userId请求头
     *
     * @param context
     * @param url0
     * @param paramsMap
     */
    public void sendHttpUtilsGetLog(final Context context, String url0, Map paramsMap) {
        // Sends a signed PATCH without token or userId headers. It also builds a fresh OkHttp
        // client for each call instead of reusing mMOkHttpClient, and it opens no login screen
        // when credentials are absent.
        token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN, null);
        userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        Map<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });
        treeMap.putAll(paramsMap);
        Iterator<String> iter = treeMap.keySet().iterator();
        String v = "";
        while (iter.hasNext()) {
            String key = iter.next();
            String value = key + treeMap.get(key);
            v = value + v;
        }
        //secret
        String fullUrl = appendUrl(url0);
        String before_secert = fullUrl.replaceAll(URLData.URL, "");
        LogUtil.d(PushApplication.context, before_secert + v);
        String sert = getMD5(before_secert + CommonUtil.KEY_VALUE + v);
        treeMap.put("secret", sert);
        String params = gson.toJson(paramsMap);

        LogUtil.d(PushApplication.context, PushApplication.context + "get请求携带的的参数：" + params);
        String url = fullUrl + "&" + "secret=" + sert;
        final long timeMillis = System.currentTimeMillis();

        // This per-call client is not stored, so the shared client's state does not affect
        // requests made here.
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().readTimeout(10, TimeUnit.SECONDS).build();


        RequestBody body = RequestBody.create(JSON, params);  // jsonform参数

        // Only ContentType is sent, so the server sees no token or user id headers on this
        // request.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .header("ContentType", "application/json;charset=utf-8")
                .patch(body).build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerUrlFailse(context);
                    }
                });

                LogUtil.d(PushApplication.context, "请求超时 ----");
                LogUtil.d(PushApplication.context, "请求时长：" + (System.currentTimeMillis() - timeMillis));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean b = response.isSuccessful();
                // As in sentOkhttpGet, only 2xx replies are parsed. Here no "code" field is
                // required, so any JSON object counts as success.
                if (b) {
                    LogUtil.d(PushApplication.context, "okhttp get请求 成功");
                    final String string = response.body().string();
                    final JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(string);
                        if (string != null) {
                            CommonUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    handlerUrlSuccess(context, jsonObject);
                                }
                            });
                        } else {
                            CommonUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    handlerUrlFailse(context);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        CommonUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerUrlFailse(context);
                            }
                        });
                    }
                    // The failure path sends no close_tcp broadcast, unlike the other OkHttp
                    // methods, and only calls handlerUrlFailse.
                    call.cancel();
                } else {
                    response.close();
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handlerUrlFailse(context);
                        }
                    });
                }

            }
        });

    }

}
