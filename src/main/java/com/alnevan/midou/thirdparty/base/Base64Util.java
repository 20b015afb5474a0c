/*
 * Base64-encodes bytes or strings using the BouncyCastle encoder.
 */
package com.alnevan.midou.thirdparty.base;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 编码
 */
public class Base64Util {

	public static String encode(byte[] data) {
		// Base64 output is plain ASCII, so the platform default charset decodes it to the same
		// text.
		return new String(Base64.encode(data));
	}

	public static String encryptBASE64(String data) {
		try {
			return encode(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset on every Java platform, so this default-charset branch
			// is not expected to run.
			return encode(data.getBytes());
		}
	}
}
