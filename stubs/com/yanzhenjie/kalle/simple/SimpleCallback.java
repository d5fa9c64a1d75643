/*
 * Stand-in for Kalle's callback (Kalle is not served by any Maven registry): both methods are
 * called on the main looper.
 */
package com.yanzhenjie.kalle.simple;

public abstract class SimpleCallback<S> {

    public abstract void onResponse(SimpleResponse<S, String> response);

    public void onException(Exception e) {
    }
}
