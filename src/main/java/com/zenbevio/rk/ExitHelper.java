package com.zenbevio.rk;

import android.content.Context;

/**
 * Static entry point whose exit method does nothing with its context.
 */
public class ExitHelper {
    /**
     * Returns immediately; the process keeps running and context is never read.
     */
    public static void exit(Context context) {
    }
}
