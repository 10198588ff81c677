/*
 * Writes log lines at five levels through an SLF4J logger looked up by name, taking either plain
 * strings or LogDataObject records that are turned into JSON first. The static builders fill a
 * LogDataObject for a custom business entry with a fresh id, today's date, the current transaction
 * id and host and application details, ready for the object overloads. Callers must call setName
 * and then open before any logging method; destory returns the instance to its unopened state.
 */
package com.albelio.common.log.executer;

import com.albelio.common.constant.BaseWebConstant;
import com.albelio.common.log.LogAnnotation;
import com.albelio.common.log.LogDataObject;
import com.albelio.common.util.DateUtil;
import com.albelio.common.util.DistributedIdentifierUtil;
import com.albelio.common.util.JsonUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能描述：</b>本地输出日志类
 * <p>
 * <b>使用说明：</b>本地输出日志使用Logger，已区分info、debug、warn、trace、error级别，只需调用info、debug、warn、trace、error方法输出不同级别日志即可
 */
public class LocalLogExecuter implements LogExecuter {
	/**
	 * Null until open() runs, and every logging method dereferences it, so logging before open()
	 * or after destory() throws NullPointerException.
	 */
	protected Logger logger = null;
	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Looks up the logger by the current name, so a later setName has no effect until open() is
	 * called again.
	 */
	public void open() {
		this.logger = LoggerFactory.getLogger(name);
	}

	public void destory() {
		this.logger = null;
		this.name = null;
	}

	/**
	 * <b>功能描述：</b>生成自定义日志封装内容
	 * <p>
	 * <b>使用说明：</b>本方法供日志输出方法调用
	 * <p>
	 * 
	 * @param clazz - 类型
	 * @param operatetionDescription - 方法操作描述
	 * @param content - 日志内容
	 * @param keyword - 日志关键字
	 * @return 日志输出包装对象
	 */
	public static LogDataObject generateBusinessLogDataObject(Class<?> clazz, String operatetionDescription, String content, String keyword) {
		// Passes null for the user id and user name, so the record's user id stays null.
		return LocalLogExecuter.generateBusinessLogDataObject(clazz, null, null, operatetionDescription, content, keyword);
	}

	/**
	 * <b>功能描述：</b>生成自定义日志封装内容
	 * <p>
	 * <b>使用说明：</b>本方法供日志输出方法调用
	 * <p>
	 * 
	 * @param clazz - 类型
	 * @param uid - 用户编号
	 * @param userName - 用户名
	 * @param operatetionDescription - 方法操作描述
	 * @param content - 日志内容
	 * @param keyword - 日志关键字
	 * @return 日志输出包装对象
	 */
	public static LogDataObject generateBusinessLogDataObject(Class<?> clazz, String uid, String userName, String operatetionDescription, String content, String keyword) {
		long startTimeMillis = System.currentTimeMillis();
		String tid = BaseWebConstant.TRANSACTION_ID_GENERATOR.get();

		LogDataObject ldo = new LogDataObject();
		ldo.setId(DistributedIdentifierUtil.generateSequenceId());
		ldo.setDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd"));
		ldo.setTransactionId(tid);
		ldo.setStartTimeMillis(startTimeMillis);
		// Start and end are the same instant, so any duration derived from them is zero.
		ldo.setEndTimeMillis(startTimeMillis);
		ldo.setType("2");
		ldo.setHostName(BaseWebConstant.HOST_NAME);
		ldo.setAppName(BaseWebConstant.SYSTEM_NAME);
		ldo.setIpList(BaseWebConstant.IP_LIST);
		ldo.setUserId(uid);
		ldo.setResultContent(content);
		ldo.setKeyword(keyword);

		// Function and module names come only from a LogAnnotation on clazz itself; without one
		// they stay unset, and a null clazz throws NullPointerException here.
		LogAnnotation classAnnatation = clazz.getAnnotation(LogAnnotation.class);
		if (classAnnatation != null) {
			ldo.setFunctionName(classAnnatation.functionName());
			ldo.setModuleName(classAnnatation.moduleName());
		}
		ldo.setOperationName("自定义日志");
		ldo.setOperatetionDescription(operatetionDescription);

		return ldo;
	}

	public void info(String log) {
		logger.info(log);
	}

	public void debug(String log) {
		logger.debug(log);
	}

	public void warn(String log) {
		logger.warn(log);
	}

	public void trace(String log) {
		logger.trace(log);
	}

	public void error(String log) {
		logger.error(log);
	}

	/**
	 * Serialises the record with JsonUtil and passes the text to the string overload, so the same
	 * logger and level apply.
	 */
	public void info(LogDataObject log) {
		this.info(JsonUtil.convertObject(log));
	}

	public void debug(LogDataObject log) {
		this.debug(JsonUtil.convertObject(log));
	}

	public void warn(LogDataObject log) {
		this.warn(JsonUtil.convertObject(log));
	}

	public void trace(LogDataObject log) {
		this.trace(JsonUtil.convertObject(log));
	}

	public void error(LogDataObject log) {
		this.error(JsonUtil.convertObject(log));
	}

}
