/*
 * Stand-in for Kalle's cookie store (Kalle is not served by any Maven registry): plain, keeps nothing.
 */
package com.yanzhenjie.kalle.cookie;

import android.content.Context;

public class DBCookieStore {

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public DBCookieStore build() {
            return new DBCookieStore();
        }
    }
}
