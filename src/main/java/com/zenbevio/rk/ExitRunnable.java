/*
 * Ends the process with status 0 when run; ExitHelper posts it.
 */
package com.zenbevio.rk;

final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        System.exit(0);
    }
}
