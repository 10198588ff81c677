/*
 * Thrift-specific subtype of SystemException; each of its four constructors passes the message,
 * cause and integer error code straight to the matching superclass constructor and adds no state
 * of its own.
 */
package com.albelio.thrift.exception;

import com.albelio.common.exception.SystemException;

public class SystemThriftException extends SystemException {

    private static final long serialVersionUID = 1L;

    public SystemThriftException(int errorCode) {
        super(errorCode);
    }

    public SystemThriftException(String message, int errorCode) {
        super(message, errorCode);
    }

    public SystemThriftException(Throwable cause, int errorCode) {
        super(cause, errorCode);
    }

    public SystemThriftException(String message, Throwable cause,
                                 int errorCode) {
        super(message, cause, errorCode);
    }

}
