/*
 * Unchecked exception, so callers need not declare or catch it.
 */
package com.miriren.common.utils;

public class EmptyParamException extends RuntimeException {
    private static final long serialVersionUID = 5162710183389028792L;

    public EmptyParamException() {
        super();
    }

    public EmptyParamException(String detailMessage) {
        super(detailMessage);
    }
}
