// The start: launches the app under Robolectric, its host here, against the stand-in server.
package stubs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (`mvn -q test-compile exec:exec`): boots the stand-in server, launches the manifest's
 * launcher activity under Robolectric, follows the activities that it opens and prints the screen
 * that it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = Host.boot();
        System.out.println("Stand-in server at " + server.url());
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = Host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Earlier screens stay resumed here, unlike Android, which pauses and stops an activity
        // once another covers it.
        for (Activity next = screen; next != null; next = Host.follow(screen)) {
            screen = next;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
