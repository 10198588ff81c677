package com.albelio.common.exception;

/**
 * 
 ***************************************************
 * 标题：业务异常类<br>
 * 说明：<br>
 */
public class BusinessException extends ApplicationException {
	
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 业务异常
	 * 
	 * @param errorCode
	 *            异常编码
	 */
	public BusinessException(int errorCode) {
		// The code is passed through unchanged to ApplicationException; the values are listed in
		// ExceptionConstants, and business errors use the 1000000 range.
		super(errorCode);
	}

	/**
	 * 业务异常
	 * 
	 * @param message
	 *            异常信息
	 * @param errorCode
	 *            异常编码
	 */
	public BusinessException(String message, int errorCode) {
		super(message, errorCode);
	}

	/**
	 * 业务异常
	 * 
	 * @param cause
	 *            异常堆栈信息
	 * @param errorCode
	 *            异常编码
	 */
	public BusinessException(Throwable cause, int errorCode) {
		// Both a cause and a code are kept, so the wrapped stack trace survives rethrowing.
		super(cause, errorCode);
	}

	/**
	 * 业务异常
	 * 
	 * @param message
	 *            异常信息
	 * @param cause
	 *            异常堆栈信息
	 * @param errorCode
	 *            异常编码
	 */
	public BusinessException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}
}
