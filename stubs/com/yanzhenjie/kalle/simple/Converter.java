/*
 * Stand-in for Kalle's converter (Kalle is not served by any Maven registry): turns an HTTP
 * status and body into the response a SimpleCallback receives.
 */
package com.yanzhenjie.kalle.simple;

public interface Converter {

    /**
     * Kalle's own convert takes types and a Response.
     */
    SimpleResponse<String, String> convert(int code, String body) throws Exception;
}
