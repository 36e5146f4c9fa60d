/*
 * Tests the Spot and Report buttons on a feed row. A spot updates the label and the count at once
 * and survives a reload, and a second tap adds nothing. A report goes to the server only after the
 * dialog is confirmed. Feeds other than the user's school show the button already spotted, and a
 * missing network or server is shown as a toast.
 */
package com.welvevo.alexvierich.spottedh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubs.Host;

public class SpotReportTest extends AppTestBase {

    private LaunchPadActivity feedWithOnePost() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        spottedApi.submitPost(app, "ada", session("ada", "secret"), "Gym", "Nobody there");
        return logIn("ada", "secret");
    }

    private static Button spotButton(LaunchPadActivity feed) {
        // Row 1 is the only post, under the header row.
        return (Button) feedRow(feed, 1).findViewById(R.id.ist_button);
    }

    @Test
    public void spotSendsTheSpotAndShowsTheCountPlusOne() throws Exception {
        LaunchPadActivity feed = feedWithOnePost();
        Button spot = spotButton(feed);
        assertFalse(spot.isSelected());
        spot.performClick();
        Host.settle();
        // Texts 3 and 4 of a post row are the spot button's label and the count; the count is
        // singular for one spot.
        assertEquals(Arrays.asList("★ Spotted", "1 Spot"), texts(feedRow(feed, 1)).subList(3, 5));
        assertEquals(Color.parseColor("#95a5a6"), spot.getCurrentTextColor());

        // A second tap sends nothing; after a reload the server's count and the spot show.
        spot.performClick();
        Host.settle();
        // Tapping the school reloads the feed from the server, so the selected state and the count
        // of 1 now come from the server's records.
        tapDrawer(feed, "Lakeside");
        assertTrue(spotButton(feed).isSelected());
        assertEquals(Arrays.asList("★ Spotted", "1 Spot"), texts(feedRow(feed, 1)).subList(3, 5));
    }

    @Test
    public void reportAsksFirstAndSendsOnlyOnConfirm() throws Exception {
        LaunchPadActivity feed = feedWithOnePost();
        View report = feedRow(feed, 1).findViewById(R.id.report_button);

        report.performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Host.settle();
        // Cancelling the dialog sends nothing.
        assertEquals(Collections.emptyList(), server.reports);

        report.performClick();
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes, report it!", texts(dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button)).get(0));
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.settle();
        // The server records the post's id, 1 for the first post, as a string.
        assertEquals(Arrays.asList("1"), server.reports);
    }

    @Test
    public void otherFeedsShowTheButtonSpottedAndNetworkDownIsToasted() throws Exception {
        LaunchPadActivity feed = feedWithOnePost();
        tapDrawer(feed, "My Posts");
        // In My Posts the button starts selected, as it does in another school's feed below.
        assertTrue(spotButton(feed).isSelected());
        account("bob", "bob@northfield.edu", "pw");
        spottedApi.submitPost(app, "bob", session("bob", "pw"), "Cafe", "Bob's post");
        tapDrawer(feed, "Northfield");
        assertTrue(spotButton(feed).isSelected());
        spotButton(feed).performClick();
        Host.settle();
        // Tapping the already selected button in another school's feed leaves the count at 0.
        assertEquals("0 Spots", texts(feedRow(feed, 1)).get(4));

        tapDrawer(feed, "Lakeside");
        networkDown();
        spotButton(feed).performClick();
        Host.settle();
        assertEquals("Cannot connect to network", toast());
    }

    @Test
    public void spotAndReportTellOfAServerThatIsDown() throws Exception {
        LaunchPadActivity feed = feedWithOnePost();
        server.stop();
        spotButton(feed).performClick();
        Host.settle();
        assertEquals("Cannot connect to network", toast());

        // Reset so that the report's toast is checked on its own, not the spot's.
        ShadowToast.reset();
        feedRow(feed, 1).findViewById(R.id.report_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Host.settle();
        assertEquals("Cannot connect to network", toast());
    }
}
