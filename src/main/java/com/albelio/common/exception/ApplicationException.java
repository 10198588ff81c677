/*
 * Unchecked exception that carries an int error code next to the usual message and cause. Each
 * constructor passes its message or cause to RuntimeException and sets the code, which is final
 * and cannot change afterwards.
 */
package com.albelio.common.exception;

/**
 * 
 ***************************************************
 * 标题：应用异常基类<br>
 * 说明：带异常编码的非受检异常，编码见ExceptionConstants<br>
 */
public class ApplicationException extends RuntimeException {

	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 异常编码
	 */
	private final int errorCode;

	/**
	 * Neither message nor cause is set, so only the code identifies the failure.
	 */
	public ApplicationException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public ApplicationException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public ApplicationException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	public ApplicationException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
