/*
 * Stand-in for Kalle's logging interceptor (Kalle is not served by any Maven registry): plain, logs nothing.
 */
package com.yanzhenjie.kalle.connect.http;

public class LoggerInterceptor {

    public LoggerInterceptor(String tag, boolean enable) {
    }
}
