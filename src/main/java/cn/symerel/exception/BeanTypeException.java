/*
 * Unchecked exception for unsupported type mappings, such as an unknown name passed to
 * EnvEnum.valueTo, so callers need not declare it.
 */
package cn.symerel.exception;

public class BeanTypeException extends RuntimeException {
    public BeanTypeException() {
    }

    public BeanTypeException(String message) {
        super(message);
    }

    public BeanTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public BeanTypeException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets subclasses turn off exception suppression or stack trace capture.
     */
    protected BeanTypeException(String message, Throwable cause,
                                boolean enableSuppression,
                                boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
