/*
 * Hashes the UTF-8 bytes of a string with MD5, returning null if hashing fails.
 */
package com.alnevan.midou.untils;

import java.security.MessageDigest;

/**
 * 字符串的 MD5，32 位小写十六进制
 */
public class GetMd5 {

	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// toHexString drops leading zeros, so byte 0x0A alone would give "a"; the padding
				// makes it "0a" and keeps every byte at two characters.
				if ((b & 0xFF) < 0x10) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
