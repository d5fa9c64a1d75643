/*
 * Stand-in for Kalle's response (Kalle is not served by any Maven registry): either a
 * succeeded value or a failed one.
 */
package com.yanzhenjie.kalle.simple;

public class SimpleResponse<S, F> {

    private final S mSucceed;
    private final F mFailed;

    public SimpleResponse(S succeed, F failed) {
        mSucceed = succeed;
        mFailed = failed;
    }

    public boolean isSucceed() {
        return mFailed == null;
    }

    public S succeed() {
        return mSucceed;
    }

    public F failed() {
        return mFailed;
    }
}
