package app.mirolix.stop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

/** Starts the backend stand-in once for the test JVM; runs the main looper while the app waits for its answers. */
public final class StandIn {

    public static final int PORT = 8765;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            try {
                backend.Backend.start(PORT);
            } catch (BindException e) {
                // Already serving (started by another test sandbox).
            }
            started = true;
        }
    }

    /** Idles the main looper until the condition holds; answers come back from worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for the app");
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
