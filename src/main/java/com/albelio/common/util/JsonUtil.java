/*
 * Serializes objects through one shared static ObjectMapper and turns Jackson's checked exception
 * into an IllegalArgumentException that keeps it as the cause.
 */
package com.albelio.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 
 * 功能描述：JSON工具类
 */
public class JsonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * <b>功能描述：</b>对象转为JSON字符串
	 * 
	 * @param object 对象
	 * @return JSON字符串,转换失败时抛出非受检异常
	 */
	public static String convertObject(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
