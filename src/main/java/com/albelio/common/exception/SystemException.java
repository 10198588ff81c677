package com.albelio.common.exception;

/**
 * 
 ***************************************************
 * 标题：系统异常类<br>
 * 说明：<br>
 */
public class SystemException extends ApplicationException {
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 系统异常
	 * 
	 * @param errorCode
	 *            异常编码
	 */
	public SystemException(int errorCode) {
		// The code is passed through unchanged; system errors use SYSTEM_COMMON_ERROR (1001000) or
		// a component code from ExceptionConstants.
		super(errorCode);
	}

	/**
	 * 系统异常
	 * 
	 * @param message
	 *            异常信息
	 * @param errorCode
	 *            异常编码
	 */
	public SystemException(String message, int errorCode) {
		super(message, errorCode);
	}

	/**
	 * 系统异常
	 * 
	 * @param cause
	 *            异常堆栈信息
	 * @param errorCode
	 *            异常编码
	 */
	public SystemException(Throwable cause, int errorCode) {
		// Use this form when wrapping a component failure, so the original exception stays
		// attached as the cause.
		super(cause, errorCode);
	}

	/**
	 * 系统异常
	 * 
	 * @param message
	 *            异常信息
	 * @param cause
	 *            异常堆栈信息
	 * @param errorCode
	 *            异常编码
	 */
	public SystemException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}
}
