/*
 * Application subclass that, in onCreate, publishes itself and the application context through
 * static fields. It then initialises xUtils, Universal Image Loader with its default
 * configuration, and LitePal. The database helper and the "push_sp" preference wrapper are each
 * created on first request and reused afterwards.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import org.litepal.LitePalApplication;
import org.xutils.x;

import android.app.Application;
import android.content.Context;

import com.alnevan.midou.db.LitePal.po.DBMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：初始化 xUtils、图片加载和本地消息库
 */
public class PushApplication extends Application {

	public static Context context;
	private static PushApplication mApplication;
	private DBMethod mDBMethod;
	private SharePreferenceUtil mSpUtil;

	/**
	 * Returns null until onCreate has run.
	 */
	public synchronized static PushApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		context = getApplicationContext();
		x.Ext.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LitePalApplication.initialize(this);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized DBMethod getDBMethod() {
		if (mDBMethod == null) {
			mDBMethod = new DBMethod(this);
		}
		return mDBMethod;
	}

	public synchronized SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, "push_sp");
		}
		return mSpUtil;
	}
}
