/*
 * Tests the compose screen, reached from the feed's compose menu item. A sent post appears at the
 * top of the feed once the success dialog is confirmed. Empty fields, a refused session, a stopped
 * server and a missing network each give their own toast.
 */
package com.welvevo.alexvierich.spottedh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubs.Host;

public class ComposeTest extends AppTestBase {

    private ComposeActivity compose() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        LaunchPadActivity feed = logIn("ada", "secret");
        shadowOf(feed).clickMenuItem(R.id.action_compose);
        return Host.follow(feed);
    }

    /** The toolbar's own submit item, as the user taps it. */
    private static MenuItem submitItem(ComposeActivity screen) {
        // Taken from the toolbar itself, so invoking it follows the same path as the user's tap on
        // the visible item.
        return ((Toolbar) screen.findViewById(R.id.toolbar_compose)).getMenu().findItem(R.id.action_submit);
    }

    private static void submit(ComposeActivity screen, String location, String content) {
        type(screen, R.id.compose_location, location);
        type(screen, R.id.compose_content, content);
        ((MenuItemImpl) submitItem(screen)).invoke();
        Host.settle();
    }

    @Test
    public void composedPostShowsInTheFeed() throws Exception {
        ComposeActivity screen = compose();
        ImageView banner = (ImageView) screen.findViewById(R.id.compose_header_image);
        // Waits until the header image has been loaded into its view before submitting.
        waitFor(() -> banner.getDrawable() != null);

        submit(screen, "Quad", "Kite :smile:");
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.settle();
        LaunchPadActivity feed = Host.follow(screen);
        // Row 0 is the school header, so the new post is row 1, with its location shown as
        // Spotted: Quad.
        assertEquals("Spotted: Quad", texts(feedRow(feed, 1)).get(0));
    }

    @Test
    public void composeRefusesEmptyFieldsAndReportsFailures() throws Exception {
        ComposeActivity screen = compose();
        submit(screen, "Quad", "");
        assertEquals("Please complete all fields", toast());

        // A session id that the server doesn't know gets a 400 reply, which the screen reports as
        // Error submitting.
        spottedApi.setSessionId("stale");
        submit(screen, "Quad", "Kite");
        assertEquals("Error submitting", toast());
        // The spinner gives way to the submit item again, so the post can be resent.
        assertNull(submitItem(screen).getActionView());

        server.stop();
        submit(screen, "Quad", "Kite");
        assertEquals(app.getString(R.string.no_network_toast), toast());

        // Cleared so that the next check can't pass on the toast left by the stopped server.
        ShadowToast.reset();
        networkDown();
        submit(screen, "Quad", "Kite");
        assertEquals(app.getString(R.string.no_network_toast), toast());
    }
}
