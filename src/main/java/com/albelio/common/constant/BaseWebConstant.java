/*
 * Shared web constants: log category tags, the global transaction id alias, values read from
 * system properties (system name, default paging, HTTP timeouts), and the host name and IP list.
 * Every field is initialized when the interface is first used, so a property value that is not an
 * integer makes Integer.parseInt throw at that moment. TRANSACTION_ID_GENERATOR gives each thread
 * its own sequence id from DistributedIdentifierUtil.
 */
package com.albelio.common.constant;

import com.albelio.common.util.DistributedIdentifierUtil;
import com.albelio.common.util.NetUtil;
import com.albelio.common.util.PropertiesUtil;

import java.util.List;

/**
 * 公共常量
 * 
 *
 */
public interface BaseWebConstant {

	/** 公共日志标识，表示系统类型日志 */
	String LOG_SYSTEM = "system";

	/** 公共日志标识，表示业务类型日志 */
	String LOG_BUSSINESS = "business";

	/** 全局事务id别名 */
	String GLOB_TRANSACTION_ID_ALIAS = "globTransactionId";

	/** 系统名称 */
	String SYSTEM_NAME = PropertiesUtil.readSystemProperties("system.name");

	/** 默认页数 */
	int DEFAULT_PAGE_INDEX = Integer.parseInt(PropertiesUtil.readSystemProperties("page.index"));

	/** 默认页内容大小 */
	int DEFAULT_PAGE_SIZE = Integer.parseInt(PropertiesUtil.readSystemProperties("page.size"));

	/** http socket超时 */
	int HTTP_SOCKET_TIME_OUT = Integer.parseInt(PropertiesUtil.readSystemProperties("http.socket.timeout"));

	/** http socket连接超时 */
	int HTTP_SOCKET_CONNECTION_TIME_OUT = Integer
			.parseInt(PropertiesUtil.readSystemProperties("http.socket.connection.timeout"));

	/** http socket请求连接超时 */
	int HTTP_SOCKET_REQUEST_TIME_OUT = Integer
			.parseInt(PropertiesUtil.readSystemProperties("http.socket.request.timeout"));

	/** 本机器名称 */
	String HOST_NAME = NetUtil.getHostName();

	/** 本机器IP地址列表 */
	List<String> IP_LIST = NetUtil.getIpList();

	/** 事务id生成器 */
	ThreadLocal<String> TRANSACTION_ID_GENERATOR = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			// Called on a thread's first get(), and again only after remove(), so the id stays the
			// same for every later get() on that thread.
			return DistributedIdentifierUtil.generateSequenceId();
		}
	};
}
