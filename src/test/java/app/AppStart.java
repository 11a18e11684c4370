package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import info.cc.utils.TaskManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

/**
 * Starts the app under Robolectric, its Android host (see README), and holds the host's helpers
 * that the tests share. Not a test: it asserts nothing.
 */
public class AppStart {

    /** Runs what TaskManager's worker and the main looper have queued, until both are quiet. */
    public static void idle() {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            TaskManager.get().back(latch::countDown);
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the condition holds (network answers come on OkHttp's threads); false after 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
