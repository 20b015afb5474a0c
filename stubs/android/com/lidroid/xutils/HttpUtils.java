/*
 * Stand-in for lidroid xUtils 2's HttpUtils (not served by any registry): only the file download
 * the app makes, handed on to okhttp; the callback runs on the main thread.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import android.os.Handler;
import android.os.Looper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

	private static final OkHttpClient client = new OkHttpClient();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Downloads url into the file target (its folders are made). */
	public void download(String url, final String target, final RequestCallBack<File> callBack) {
		// Unlike xUtils, whose download returns a handler that can cancel it and calls onStart and
		// onLoading with progress, this returns nothing and reports only the end result.
		final Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (final IllegalArgumentException e) {
			handler.post(new Runnable() {
				public void run() {
					callBack.onFailure(new HttpException(e.toString()), e.toString());
				}
			});
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler.post(new Runnable() {
					public void run() {
						callBack.onFailure(new HttpException(e.toString()), e.toString());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				final File file = new File(target);
				String error = null;
				try {
					if (!response.isSuccessful()) {
						error = "HTTP " + response.code();
					} else {
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = response.body().byteStream();
						OutputStream out = new FileOutputStream(file);
						byte[] b = new byte[8192];
						int n;
						while ((n = in.read(b)) > 0) {
							out.write(b, 0, n);
						}
						out.close();
					}
				} catch (IOException e) {
					error = e.toString();
				} finally {
					response.close();
				}
				final String msg = error;
				handler.post(new Runnable() {
					public void run() {
						if (msg == null) {
							callBack.onSuccess(new ResponseInfo<File>(file));
						} else {
							callBack.onFailure(new HttpException(msg), msg);
						}
					}
				});
			}
		});
	}
}
