/*
 * Builds a canonical text from a sorted parameter map and returns its HMAC, which is 32 bytes
 * written as 64 hex digits.
 */
package com.albelio.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 功能描述：签名工具类
 */
public class EncryptUtil {

	/**
	 * <b>功能描述：</b>按key排序后拼接为k=v&k=v，以HmacSHA256签名
	 * 
	 * @param params 参数
	 * @param key 密钥
	 * @return 小写十六进制签名,失败时返回"error"
	 */
	public static String authenticationValue(TreeMap<String, String> params, String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An ampersand goes only between pairs, so {a=1, b=2} becomes a=1&b=2. Values are
				// not URL-encoded, and a null value appends the text null.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				// %02x keeps leading zeros, so each byte gives exactly two digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "error";
		}
	}
}
