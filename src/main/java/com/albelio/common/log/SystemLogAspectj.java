/*
 * Around advice for annotated beans, not tied to web requests: when both the target class and the
 * method carry LogAnnotation, doAround records the transaction id, host data, the call's arguments
 * as JSON and the annotation values in a LogDataObject, proceeds, and writes it through
 * systemLogExecuter with state "1" or, on an exception, "0" plus the error message. Other calls
 * simply proceed; doBefore and doAfter do nothing.
 */
package com.albelio.common.log;

import com.albelio.common.constant.BaseWebConstant;
import com.albelio.common.log.executer.LogExecuter;
import com.albelio.common.util.DateUtil;
import com.albelio.common.util.DistributedIdentifierUtil;
import com.albelio.common.util.JsonUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 
 *******************************************************************************
 * 标题：SpringAop方式实现日志<br>
 * 说明：<br>
 */
public class SystemLogAspectj {
	/**
	 * 日志类型<br>
	 */
	private String logType;

	/**
	 * 返回日志类型<br>
	 * 说明：<br> 
	 * <p>
	 * 返回参数说明<br>
	 * String 日志类型<br>
	 * </p>
	 */
	public String getLogType() {

		return logType;
	}

	/**
	 * 设置日志类型<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * logType 日志类型<br>
	 * </p>
	 */
	public void setLogType(String logType) {

		this.logType = logType;
	}

	/** 日志对象 **/
	@Resource
	private LogExecuter systemLogExecuter = null;

	/**
	 * 返回日志对象OBJECT<br>
	 * 说明：<br> 
	 * <p>
	 * 返回参数说明<br>
	 * LogExecuter 日志OBJECT<br>
	 * </p>
	 */
	public LogExecuter getSystemLogExecuter() {

		return this.systemLogExecuter;
	}

	/**
	 * 设置日志对象OBJECT<br>
	 * 说明：<br>
	 * <p>
	 * 参数说明<br>
	 * systemLogExecuter 日志OBJECT<br>
	 * </p>
	 */
	public void setSystemLogExecuter(LogExecuter systemLogExecuter) {

		this.systemLogExecuter = systemLogExecuter;
	}

	/**
	 * 方法执行前调用---未使用<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * jp 方法JOIN<br>
	 * </p>
	 */
	public void doBefore(JoinPoint jp) {
	}

	/**
	 * 执行方法日志记录并且执行方法<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * pjp 方法JOIN<br>
	 * Object 执行方法相应参数<br>
	 * </p>
	 */
	public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
		// 日志对象
		LogDataObject ldo = null;
		// The start time is taken before any reflection, so the logged span includes the
		// annotation lookup and argument serialization.
		try {
			// 开始执行时间
			long startTimeMillis = System.currentTimeMillis();
			// 交易流水
			String tid = BaseWebConstant.TRANSACTION_ID_GENERATOR.get();
			// 获取要执行的方法
			MethodSignature signature = (MethodSignature) pjp.getSignature();
			// The signature method may be an interface declaration, so it is looked up again on
			// the target class to see the implementation's annotations; a method not public there
			// throws NoSuchMethodException, rethrown with no record since ldo is still null.
			Method method = signature.getMethod();
			// 获取被执行方法
			method = pjp.getTarget().getClass().getMethod(pjp.getSignature().getName(), method.getParameterTypes());
			// 获取当前执行的类
			Class<?> clazz = pjp.getTarget().getClass();
			// 方法执行结果
			Object result = null;
			// 类和方法上都标有日志注解时，开始记录日志
			if (pjp.getTarget().getClass().getAnnotation(LogAnnotation.class) != null
					&& method.getAnnotation(LogAnnotation.class) != null) {
				// 创建日志对象
				ldo = new LogDataObject();
				// From here ldo is non-null, so any later exception, including one from
				// serializing the arguments, yields a failure record.
				ldo.setId(DistributedIdentifierUtil.generateSequenceId());
				ldo.setDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd"));
				ldo.setTransactionId(tid);
				ldo.setStartTimeMillis(startTimeMillis);
				ldo.setType("1");
				// logType comes from the configured field, so every record from one aspect
				// instance shares it; if it is never set, the value is null.
				ldo.setLogType(logType);
				ldo.setHostName(BaseWebConstant.HOST_NAME);
				ldo.setAppName(BaseWebConstant.SYSTEM_NAME);
				ldo.setIpList(BaseWebConstant.IP_LIST);
				// 获取请求的参数
				ldo.setRequestParameter(JsonUtil.convertObject(pjp.getArgs()));
				// 获取类注解
				LogAnnotation classAnnatation = pjp.getTarget().getClass().getAnnotation(LogAnnotation.class);
				// 获取方法注解
				LogAnnotation methodAnnatation = method.getAnnotation(LogAnnotation.class);
				// Unlike ActionLogAspectj, no request path, user id or HTTP parameters are
				// recorded, so this advice works outside a servlet request.
				ldo.setClassName(clazz.getName());
				ldo.setMethodName(method.getName());
				ldo.setFunctionName(classAnnatation.functionName());
				ldo.setModuleName(classAnnatation.moduleName());
				ldo.setOperationName(methodAnnatation.operationName());
				ldo.setOperatetionDescription(methodAnnatation.operatetionDescription());
				// 执行方法
				result = pjp.proceed();
				// The end time is read before the result is serialized, so a call from 1000 to
				// 1250 logs those two values whatever serialization costs.
				long endTimeMillis = System.currentTimeMillis();
				ldo.setEndTimeMillis(endTimeMillis);
				ldo.setResultState("1");
				if (result != null) {
					ldo.setResultContent(JsonUtil.convertObject(result));
				}
				systemLogExecuter.info(JsonUtil.convertObject(ldo));
			} else {
				// 执行方法
				result = pjp.proceed();
			}
			return result;
		} catch (Exception e) {
			// 未创建日志对象时不记录日志，直接抛出原异常
			if (ldo != null) {
				// Only Exception is caught; an Error thrown by the target propagates without a
				// record, and the stored message may be null.
				long endTimeMillis = System.currentTimeMillis();
				ldo.setEndTimeMillis(endTimeMillis);
				ldo.setResultState("0");
				Map<String, String> map = new HashMap<String, String>();
				map.put("errorMessage", e.getMessage());
				ldo.setResultContent(JsonUtil.convertObject(map));
				systemLogExecuter.info(JsonUtil.convertObject(ldo));
			}
			// The original exception is rethrown after the record is written.
			throw e;
		}
	}

	/**
	 * 方法执行后调用---未使用<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * jp 方法JOIN<br>
	 * </p>
	 */
	public void doAfter(JoinPoint jp) {
	}
}
