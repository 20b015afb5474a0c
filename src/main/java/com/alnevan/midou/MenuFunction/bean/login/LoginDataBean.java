/*
 * Holds the login reply as a code, a msg and a nested datas object with token, userId and
 * nickName. Every field has a getter but no setter, so the values are filled by reflection.
 */
package com.alnevan.midou.MenuFunction.bean.login;

/**
 * 登录返回的数据 (Gson)
 */
public class LoginDataBean {

	private int code;
	private String msg;
	private LoginDataBeanA datas;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public LoginDataBeanA getDatas() {
		return datas;
	}

	public static class LoginDataBeanA {
		private String token;
		private String userId;
		private String nickName;

		public String getToken() {
			return token;
		}

		public String getUserId() {
			return userId;
		}

		public String getNickName() {
			return nickName;
		}
	}
}
