/*
 * Checks whether a string is exactly one JSON object or array with nothing after it, using
 * org.json's tokenizer; any parse error is reported as false.
 */
package com.alnevan.midou.Custom.Public;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 判断收到的字符串是不是一个完整的 JSON（对象或数组）
 */
public class JsonValidator {

	public JsonValidator() {
	}

	/**
	 * @param input 要检查的字符串
	 * @return 是完整的 JSON 时为 true
	 */
	public boolean validate(String input) {
		if (input == null) {
			return false;
		}
		try {
			JSONTokener tokener = new JSONTokener(input.trim());
			// nextValue reads only the first value, so "[1] [2]" parses here; the trailing check
			// below is what rejects it.
			Object value = tokener.nextValue();
			// Scalars such as 42 or "abc" parse without error but are still refused.
			if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
				return false;
			}
			// 后面不能再有别的内容
			return tokener.nextClean() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
