package com.welvevo.alexvierich.spottedh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubs.Host;

public class ComposeTest extends AppTestBase {

    private ComposeActivity compose() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        LaunchPadActivity feed = logIn("ada", "secret");
        shadowOf(feed).clickMenuItem(R.id.action_compose);
        return Host.follow(feed);
    }

    private static void submit(ComposeActivity screen, String location, String content) {
        type(screen, R.id.compose_location, location);
        type(screen, R.id.compose_content, content);
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        Host.settle();
    }

    @Test
    public void composedPostShowsInTheFeed() throws Exception {
        ComposeActivity screen = compose();
        ImageView banner = (ImageView) screen.findViewById(R.id.compose_header_image);
        waitFor(() -> banner.getDrawable() != null);

        submit(screen, "Quad", "Kite :smile:");
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.settle();
        LaunchPadActivity feed = Host.follow(screen);
        assertEquals("Spotted: Quad", texts(feedRow(feed, 1)).get(0));
    }

    @Test
    public void composeRefusesEmptyFieldsAndReportsFailures() throws Exception {
        ComposeActivity screen = compose();
        submit(screen, "Quad", "");
        assertEquals("Please complete all fields", toast());

        spottedApi.setSessionId("stale");
        submit(screen, "Quad", "Kite");
        assertEquals("Error submitting", toast());

        networkDown();
        submit(screen, "Quad", "Kite");
        assertEquals(app.getString(R.string.no_network_toast), toast());
    }
}
