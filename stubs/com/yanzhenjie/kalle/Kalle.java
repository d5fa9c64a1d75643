/*
 * Stand-in for the Kalle HTTP client (not served by any Maven registry): a small working
 * replacement with only the members this library calls. Requests really go out through
 * HttpURLConnection, see SimpleUrlRequest.
 */
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleUrlRequest;

public final class Kalle {

    private static KalleConfig sConfig;

    public static void setConfig(KalleConfig config) {
        sConfig = config;
    }

    public static KalleConfig getConfig() {
        return sConfig;
    }

    public static SimpleBodyRequest.Api post(String url) {
        return new SimpleBodyRequest.Api(url);
    }

    public static SimpleUrlRequest.Api get(String url) {
        return new SimpleUrlRequest.Api("GET", url);
    }
}
