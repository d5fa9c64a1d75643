/*
 * Stand-in for Kalle's JSON request body (Kalle is not served by any Maven registry).
 */
package com.yanzhenjie.kalle;

import java.nio.charset.Charset;

public class JsonBody {

    private final byte[] mBytes;
    private final String mContentType;

    public JsonBody(String body, Charset charset) {
        mBytes = body.getBytes(charset);
        mContentType = "application/json; charset=" + charset.name();
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public String getContentType() {
        return mContentType;
    }
}
