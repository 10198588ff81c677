/*
 * Default job whose execute method only prints a line to standard output; the class and the method
 * both carry LogAnnotation, which the logging aspects require before recording a call.
 */
package com.albelio.common.job;

import com.albelio.common.log.LogAnnotation;
import com.albelio.common.log.executer.LogExecuter;

import javax.annotation.Resource;

/**
 * 
 *******************************************************************************
 * 标题：默认任务执行类<br>
 * 说明：<br>
 */
@LogAnnotation(moduleName = "系统内置", functionName = "任务")
public class CommonJob {
	@Resource
	private LogExecuter systemLogExecuter = null;
	public LogExecuter getSystemLogExecuter() {
		return systemLogExecuter;
	}
	public void setSystemLogExecuter(LogExecuter systemLogExecuter) {
		this.systemLogExecuter = systemLogExecuter;
	}
	/**
	 * 任务执行类<br>
	 * 说明：<br>
	 */
	@LogAnnotation(operationName = "默认任务", operatetionDescription = "")
	public void execute() {
		// Writes straight to System.out, not through the logger.
		System.out.println("默认任务运行");
	}
}
