/*
 * Stand-in for lidroid xUtils 2's HttpException: a failed download (see HttpUtils).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}
