package com.zenbevio.rk;

import android.content.Context;
import android.os.Handler;

/**
 * Static entry point a game calls to quit.
 */
public class ExitHelper {
    /**
     * Posts an ExitRunnable to the context's main looper, which ends the process when it runs.
     */
    public static void exit(Context context) {
        new Handler(context.getMainLooper()).post(new ExitRunnable());
    }
}
