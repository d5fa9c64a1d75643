/*
 * Stand-in for Kalle's network check (Kalle is not served by any Maven registry): plain, a
 * request always goes out and a missing network shows as the connection's exception.
 */
package com.yanzhenjie.kalle.connect;

import android.content.Context;

public class BroadcastNetwork {

    public BroadcastNetwork(Context context) {
    }
}
