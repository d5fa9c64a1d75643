/*
 * Checks that ExitHelper.exit only queues an ExitRunnable on the main looper instead of running
 * it, by reading the looper's dump.
 */
package com.zenbevio.rk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.StringBuilderPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

    @Test
    public void exitSchedulesAnExitRunnableOnTheMainLooper() {
        ExitHelper.exit(RuntimeEnvironment.getApplication());
        StringBuilder queued = new StringBuilder();
        // The dump names each queued message's callback class, and it must be taken before the
        // reset below empties the queue.
        Looper.getMainLooper().dump(new StringBuilderPrinter(queued), "");
        // never let the exit run: it would end the test's JVM
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        assertTrue(queued.toString(), queued.toString().contains("callback=" + ExitRunnable.class.getName()));
    }
}
