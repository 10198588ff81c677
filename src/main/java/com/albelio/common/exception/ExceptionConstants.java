/*
 * Holds the integer error codes used with the application exceptions: SUCCESS is 0, the common
 * business and system codes are 1000000 and 1001000, and each infrastructure component has its own
 * base code.
 */
package com.albelio.common.exception;

/**
 * 
 ***************************************************
 * 标题：异常常量-定义异常编号<br>
 * 说明：<br>
 */
public class ExceptionConstants{
	/****************系统消息************************/
	//成功
	public static final int SUCCESS=0;
	//业务公共异常
	public static final int BUSINESS_COMMON_ERROR=1000000;
	//系统公共异常
	public static final int SYSTEM_COMMON_ERROR=1001000;
	/****************系统组件************************/
	public static final int SYSTEM_MONGODB_ERROR=1002000;
	/**
	 * Component bases run from 1002000 to 1010000 in steps of 1000.
	 */
	public static final int SYSTEM_REDIS_ERROR=1003000;
	public static final int SYSTEM_ZOOKEEPER_ERROR=1004000;
	public static final int SYSTEM_HIBERNATE_ERROR=1005000;
	public static final int SYSTEM_KAFKA_ERROR=1006000;
	public static final int SYSTEM_HBASE_ERROR=1007000;
	public static final int SYSTEM_ELASTICSEARCH_ERROR=1008000;
	public static final int SYSTEM_THRIFT_ERROR=1009000;
	public static final int SYSTEM_NETTY_ERROR=1010000;
}
