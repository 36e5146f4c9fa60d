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

/**
 * Stand-in for the host's part under Robolectric: a fresh app process pointed at the stand-in
 * server, and the start of each activity that the app asks for.
 */
public class Host {

    /**
     * Starts the stand-in server and points the app at it. AsyncTasks run on the caller's thread
     * and post their results to the main looper, which settle() runs.
     */
    public static ApiServer boot() throws Exception {
        ApiServer server = ApiServer.start();
        spottedApi.apiUrl = server.url();
        spottedApi.requestUrl = server.url();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process holds no school list yet.
        Field schools = SchoolLibrary.class.getDeclaredField("schools");
        schools.setAccessible(true);
        ((List<?>) schools.get(null)).clear();
        return server;
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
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
