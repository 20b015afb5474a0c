/*
 * Copies userId and token from the private isLogin preferences into static fields, using empty
 * strings when they are absent; the fields stay null until getLoginUserIdAndToken runs.
 */
package com.alnevan.midou.MenuFunction.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveLoginCode {
    public static String token;
    public static String userId;

    public static void getLoginUserIdAndToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        token = sharedPreferences.getString("token", "");

    }
}
