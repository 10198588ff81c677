package com.albelio.common.log.executer;

import com.albelio.common.log.LogDataObject;

/**
 * <b>功能描述：</b>日志执行接口类,项目使用日志请参考实现方法使用
 */
public interface LogExecuter {

	/**
	 * <b>功能描述：</b>INFO 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void info(String log);

	/**
	 * <b>功能描述：</b>DEBUG 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void debug(String log);

	/**
	 * <b>功能描述：</b>WARN 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void warn(String log);

	/**
	 * <b>功能描述：</b>TRACE 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void trace(String log);

	/**
	 * <b>功能描述：</b>ERROR 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void error(String log);

	/**
	 * <b>功能描述：</b>INFO 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void info(LogDataObject log);

	/**
	 * <b>功能描述：</b>DEBUG 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void debug(LogDataObject log);

	/**
	 * <b>功能描述：</b>WARN 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void warn(LogDataObject log);

	/**
	 * <b>功能描述：</b>TRACE 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void trace(LogDataObject log);

	/**
	 * <b>功能描述：</b>ERROR 级别日志
	 * <p>
	 * 
	 * @param log - 日志内容
	 */
	void error(LogDataObject log);
}
