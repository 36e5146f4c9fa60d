// Stand-in for the system's up navigation under Robolectric.
package stubs;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the system's part in up navigation, which Robolectric leaves undone: the parent
 * activity is started, as the next activity to launch, and this one finishes.
 */
@Implements(Activity.class)
public class UpNavigation extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        // This always returns true and starts a new parent, while Android may return false.
        activity.startActivity(upIntent);
        activity.finish();
        return true;
    }
}
