/*
 * Checks that MyToast.showMessage called from a thread without a Looper returns without blocking,
 * and that the toast only appears once the main looper runs.
 */
package com.fenteria.fenteria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyToastTest {

    /** A worker thread without a Looper goes on, and the main thread shows its toast. */
    @Test
    public void toastFromAWorkerThreadIsShownWithoutHoldingIt() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                MyToast.showMessage("from a worker");
            }
        });
        worker.start();
        // The 5 s limit lets a blocked worker fail the next assertion instead of hanging the test.
        worker.join(5000);
        assertFalse(worker.isAlive());
        // The toast is queued to the main looper; idling it is what makes the toast show.
        ShadowLooper.idleMainLooper();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
    }
}
