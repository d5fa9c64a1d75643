/*
 * Stand-in for Kalle's POST request (Kalle is not served by any Maven registry): sends its
 * JsonBody, or its params form-encoded when it has no body.
 */
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.JsonBody;

public class SimpleBodyRequest {

    public static class Api extends SimpleUrlRequest.Api {

        public Api(String url) {
            super("POST", url);
        }

        public Api body(JsonBody body) {
            mBody = body;
            return this;
        }
    }
}
