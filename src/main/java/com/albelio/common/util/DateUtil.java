package com.albelio.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 功能描述：日期工具类
 */
public class DateUtil {

	/**
	 * <b>功能描述：</b>日期按格式转为字符串
	 * 
	 * @param date 日期
	 * @param pattern 格式,如yyyy-MM-dd
	 * @return 日期字符串
	 */
	public static String dateToString(Date date, String pattern) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and this
		// method is static.
		return new SimpleDateFormat(pattern).format(date);
	}
}
