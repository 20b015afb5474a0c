/*
 * Stand-in for lidroid xUtils 2's ResponseInfo: the result of a download (see HttpUtils).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
