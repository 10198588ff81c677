/*
 * Around advice for web actions: when both the target class and the invoked method carry
 * LogAnnotation, doAround fills a LogDataObject from the transaction id, host and app names, the
 * current HTTP request and both annotations, runs the method, and writes the record as JSON
 * through systemLogExecuter with state "1" on return or "0" on an exception. Other calls simply
 * proceed. It needs systemLogExecuter injected and a servlet request bound to the thread; doBefore
 * and doAfter do nothing.
 */
package com.albelio.common.log;

import com.albelio.common.constant.BaseWebConstant;
import com.albelio.common.entity.PersistentEntity;
import com.albelio.common.log.executer.LogExecuter;
import com.albelio.common.util.DateUtil;
import com.albelio.common.util.DistributedIdentifierUtil;
import com.albelio.common.util.JsonUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 
 *******************************************************************************
 * 标题：SpringAop方式实现action使用<br>
 * 说明：<br>
 */
public class ActionLogAspectj {
	/** 系统日志OBJECT **/
	@Resource
	private LogExecuter systemLogExecuter = null;

	/**
	 * 返回系统日志输出OBJECT<br>
	 * 说明：<br>
	 * *
	 * <p>
	 * 返回参数说明<br>
	 * LogExecuter 系统日志输出OBJECT<br>
	 * </p>
	 */
	public LogExecuter getSystemLogExecuter() {

		return this.systemLogExecuter;
	}

	/**
	 * 设置系统日志输出OBJECT<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * systemLogExecuter 系统日志输出OBJECT<br>
	 * </p>
	 */
	public void setSystemLogExecuter(LogExecuter systemLogExecuter) {

		this.systemLogExecuter = systemLogExecuter;
	}

	/**
	 * 执行前执行的方法---未使用<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * jp 当前方法JOIN<br>
	 * </p>
	 */
	public void doBefore(JoinPoint jp) {
	}

	/**
	 * 执行函数拦截---用于日志记录<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * pjp 当前方法JOIN<br>
	 * 返回参数 Object 执行结果<br>
	 * </p>
	 */
	public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
		// 日志轨迹对象
		LogDataObject ldo = null;
		try {
			// 开始时间
			long startTimeMillis = System.currentTimeMillis();
			// 交易流水号
			String tid = BaseWebConstant.TRANSACTION_ID_GENERATOR.get();
			// 获取方法签名
			MethodSignature signature = (MethodSignature) pjp.getSignature();
			// The signature method may be an interface declaration, so it is looked up again by
			// name and parameter types on the target class to read the implementation's
			// annotations; a method that is not public there throws NoSuchMethodException,
			// rethrown with no record because ldo is still null.
			Method method = signature.getMethod();
			// 获取被执行方法
			method = pjp.getTarget().getClass().getMethod(pjp.getSignature().getName(), method.getParameterTypes());
			// 方法执行结果
			Object result = null;
			// 类和方法上都配置了日志注解时才进行日志记录
			if (pjp.getTarget().getClass().getAnnotation(LogAnnotation.class) != null
					&& method.getAnnotation(LogAnnotation.class) != null) {
				// Once ldo exists, any later exception, including one from the request lookups
				// below, produces a failure record.
				ldo = new LogDataObject();
				ldo.setId(DistributedIdentifierUtil.generateSequenceId());
				ldo.setDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd"));
				ldo.setTransactionId(tid);
				ldo.setStartTimeMillis(startTimeMillis);
				// Both type fields are fixed at "1" here, whereas SystemLogAspectj takes logType
				// from its configured field.
				ldo.setType("1");
				ldo.setLogType("1");
				ldo.setHostName(BaseWebConstant.HOST_NAME);
				ldo.setAppName(BaseWebConstant.SYSTEM_NAME);
				ldo.setIpList(BaseWebConstant.IP_LIST);
				// 类注解
				LogAnnotation classAnnatation = pjp.getTarget().getClass().getAnnotation(LogAnnotation.class);
				// 方法注解
				LogAnnotation methodAnnatation = method.getAnnotation(LogAnnotation.class);
				// 获取当前请求
				RequestAttributes ra = RequestContextHolder.getRequestAttributes();
				// Assumes a servlet request is bound to the current thread; outside one, ra is
				// null and the next line fails before the target method runs.
				ServletRequestAttributes sra = (ServletRequestAttributes) ra;
				HttpServletRequest request = sra.getRequest();
				String userId = null;
				// 获取用户信息
				PersistentEntity userInfo = (PersistentEntity) request.getSession().getAttribute("userInfo");
				// userId stays null when the session holds no userInfo; getSession() creates a
				// session if none exists.
				if (userInfo != null) {
					userId = userInfo.getxId();
				}
				// 获取请求的参数
				Map<String, String[]> inputParamMap = request.getParameterMap();
				String requestPath = request.getRequestURI();
				
				// 设置结果(步骤)
				ldo.setRequestParameter(JsonUtil.convertObject(inputParamMap));
				ldo.setRequestPath(requestPath);
				ldo.setClassName(pjp.getTarget().getClass().getName());
				ldo.setMethodName(method.getName());
				ldo.setFunctionName(classAnnatation.functionName());
				ldo.setModuleName(classAnnatation.moduleName());
				ldo.setOperationName(methodAnnatation.operationName());
				ldo.setOperatetionDescription(methodAnnatation.operatetionDescription());
				ldo.setUserId(userId);
				// 执行方法
				result = pjp.proceed();
				// 结束时间
				long endTimeMillis = System.currentTimeMillis();
				// Start and end are stored separately, not as a duration, e.g. 1000 and 1250 for a
				// 250 ms call; the result is serialized only when non-null.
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
			// 返回结果
			return result;
		} catch (Exception e) {
			// 未创建日志对象时不记录日志，直接抛出原异常
			if (ldo != null) {
				// 结束时间
				long endTimeMillis = System.currentTimeMillis();
				// Only Exception is caught, so an Error from the target propagates with no record;
				// the failure record carries only the message, which may be null.
				ldo.setEndTimeMillis(endTimeMillis);
				// 设置结果(步骤)
				ldo.setResultState("0");
				Map<String, String> map = new HashMap<String, String>();
				map.put("errorMessage", e.getMessage());
				ldo.setResultContent(JsonUtil.convertObject(map));
				systemLogExecuter.info(JsonUtil.convertObject(ldo));
			}
			// The original exception is rethrown unchanged after the record is written.
			throw e;
		}

	}

	/**
	 * 执行后执行的方法---未使用<br>
	 * 说明：<br> 
	 * <p>
	 * 参数说明<br>
	 * jp 当前方法JOIN<br>
	 * </p>
	 */
	public void doAfter(JoinPoint jp) {
	}
}
