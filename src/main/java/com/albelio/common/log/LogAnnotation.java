package com.albelio.common.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 *******************************************************************************
 * 标题：日志注解，类和方法上都标注时记录日志<br>
 * 说明：<br>
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LogAnnotation {
	/** 模块名称 */
	String moduleName() default "";

	/** 功能名称 */
	String functionName() default "";

	/** 操作名称 */
	String operationName() default "";

	/** 操作描述 */
	String operatetionDescription() default "";
}
