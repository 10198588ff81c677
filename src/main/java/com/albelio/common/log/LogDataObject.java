/*
 * Holds one log entry as plain fields, each with a getter and setter, so a Jackson mapper can
 * write it as a JSON object keyed by the bean property names. No setter checks or copies its
 * argument, and nothing here fills a field by itself. Unset strings and lists therefore stay null,
 * and the two millisecond fields stay 0. A new key in the JSON output takes only a new field with
 * a matching getter.
 */
package com.albelio.common.log;

import java.util.List;

/**
 * 日志数据对象，以JSON输出
 */
public class LogDataObject {
	/** 日志编号 */
	private String id;

	/** 日期 */
	private String date;

	/** 交易流水号 */
	private String transactionId;

	/** 开始时间 */
	private long startTimeMillis;

	/** 结束时间 */
	private long endTimeMillis;

	/** 日志类型，1-方法日志，2-自定义日志 */
	private String type;

	/** 日志分类 */
	private String logType;

	/** 机器名称 */
	private String hostName;

	/** 系统名称 */
	private String appName;

	/** 机器IP地址列表 */
	private List<String> ipList;

	/** 请求参数 */
	private String requestParameter;

	/** 请求路径 */
	private String requestPath;

	/** 类名 */
	private String className;

	/** 方法名 */
	private String methodName;

	/** 功能名称 */
	private String functionName;

	/** 模块名称 */
	private String moduleName;

	/** 操作名称 */
	private String operationName;

	/** 操作描述 */
	private String operatetionDescription;

	/** 用户编号 */
	private String userId;

	/** 执行结果，1-成功，0-失败 */
	private String resultState;

	/** 结果内容 */
	private String resultContent;

	/** 关键字 */
	private String keyword;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * The primitive long cannot be null, so an unset start time reads 0 and is written to JSON as
	 * 0, not left out.
	 */
	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public String getType() {
		return type;
	}

	/**
	 * Takes the codes from the field comment as text ("1" or "2"), so JSON carries them as quoted
	 * strings.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns the same list object that setIpList stored, so a change made through either
	 * reference shows in both.
	 */
	public List<String> getIpList() {
		return ipList;
	}

	public void setIpList(List<String> ipList) {
		this.ipList = ipList;
	}

	public String getRequestParameter() {
		return requestParameter;
	}

	public void setRequestParameter(String requestParameter) {
		this.requestParameter = requestParameter;
	}

	public String getRequestPath() {
		return requestPath;
	}

	public void setRequestPath(String requestPath) {
		this.requestPath = requestPath;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * The misspelled property name is also the JSON key and matches the LogAnnotation attribute of
	 * the same spelling, so renaming it changes the output key.
	 */
	public String getOperatetionDescription() {
		return operatetionDescription;
	}

	public void setOperatetionDescription(String operatetionDescription) {
		this.operatetionDescription = operatetionDescription;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getResultState() {
		return resultState;
	}

	/**
	 * Expects "1" or "0" as text. Any other value is stored unchanged because nothing here
	 * validates it.
	 */
	public void setResultState(String resultState) {
		this.resultState = resultState;
	}

	public String getResultContent() {
		return resultContent;
	}

	/**
	 * Stores whatever text the caller built, which may itself be JSON and then appears as an
	 * escaped string inside the outer object.
	 */
	public void setResultContent(String resultContent) {
		this.resultContent = resultContent;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
