// Stand-in for the Android host's part under Robolectric.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welvevo.alexvierich.spottedh.SchoolLibrary;
import com.welvevo.alexvierich.spottedh.spottedApi;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the host's part under Robolectric: a fresh app process pointed at the stand-in
 * server, and the start of each activity that the app asks for.
 */
public class Host {

    /** AsyncTasks whose background work is still running. */
    private static final AtomicInteger running = new AtomicInteger();

    /**
     * Starts the stand-in server and points the app at it. AsyncTasks run on threads of their own,
     * counted so that settle() can wait for them.
     */
    public static ApiServer boot() throws Exception {
        ApiServer server = ApiServer.start();
        spottedApi.apiUrl = server.url();
        spottedApi.requestUrl = server.url();
        // Each task gets a thread of its own, so tasks can overlap, unlike Android's default
        // serial executor, which runs them one at a time.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            new Thread(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            }).start();
        });
        // A new process holds no school list yet.
        Field schools = SchoolLibrary.class.getDeclaredField("schools");
        schools.setAccessible(true);
        ((List<?>) schools.get(null)).clear();
        return server;
    }

    /** Runs the main looper until no AsyncTask is left running and their results are handled. */
    public static void settle() {
        while (true) {
            boolean busy = running.get() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && running.get() == 0) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The activity is always built anew and the intent's flags and launch mode are not
        // applied, unlike Android.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Launches the activity that the given one started last, or returns null when it started none. */
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : Host.<T>launch(next);
    }
}
