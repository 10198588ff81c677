/*
 * Persistence-layer variant of SystemException; each constructor passes its message, cause and
 * integer error code unchanged to the matching superclass constructor.
 */
package com.albelio.common.business.hibernate.exception;

import com.albelio.common.exception.SystemException;

public class SystemHibernateException extends SystemException {
	private static final long serialVersionUID = 1L;

	public SystemHibernateException(int errorCode) {
		super(errorCode);
	}

	public SystemHibernateException(String message, int errorCode) {
		super(message, errorCode);
	}

	public SystemHibernateException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

	public SystemHibernateException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

}
