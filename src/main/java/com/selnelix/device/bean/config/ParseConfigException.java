/*
 * Checked exception signalling a configuration parse failure, with the four standard Exception
 * constructors so callers can pass a message, a cause, both or neither.
 */
package com.selnelix.device.bean.config;

/**
 * 解析配置文件出现异常后，抛出此类型的异常。
 *
 */
public class ParseConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseConfigException() {
        super();
    }

    public ParseConfigException(String message) {
        super(message);
    }

    public ParseConfigException(Throwable throwable) {
        super(throwable);
    }

    public ParseConfigException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
