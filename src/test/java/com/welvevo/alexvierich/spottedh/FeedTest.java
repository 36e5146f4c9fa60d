/*
 * Tests the feed. Posts made through spottedApi before login appear under a school header, newest
 * first, with their content decoded. A refresh shows a new post, and the drawer switches to
 * another school or to the user's own posts.
 */
package com.welvevo.alexvierich.spottedh;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import stubs.Host;

public class FeedTest extends AppTestBase {

    @Test
    public void feedShowsTheSchoolAndItsPostsNewestFirstAndReloadsOnSwipe() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        String session = session("ada", "secret");
        spottedApi.submitPost(app, "ada", session, "Library", "A :smile: cat<br>&quot;hi&quot; &apos;yo&apos;");
        spottedApi.submitPost(app, "ada", session, "Gym", "Nobody there");
        LaunchPadActivity feed = logIn("ada", "secret");

        // Row 0 holds only the school's pretty name; row 1 is the newest post.
        assertEquals(Arrays.asList("Lakeside"), texts(feedRow(feed, 0)));
        assertEquals(Arrays.asList("Spotted: Gym", "Nobody there", "0 minutes ago", "☆ Spot", "0 Spots", "Report"),
                texts(feedRow(feed, 1)));
        // The stored content shows decoded: :smile: becomes the emoji, <br> a line break, and the
        // &quot; and &apos; entities plain quotes.
        assertEquals("A \uD83D\uDE04 cat\n\"hi\" 'yo'", texts(feedRow(feed, 2)).get(1));
        ImageView banner = (ImageView) feedRow(feed, 0).findViewById(R.id.school_header);
        waitFor(() -> banner.getDrawable() != null);

        spottedApi.submitPost(app, "ada", session, "Hall", "Fresh");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swipe);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a swipe gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.settle();
        assertEquals("Spotted: Hall", texts(feedRow(feed, 1)).get(0));
        // One header plus three posts.
        assertEquals(4, ((RecyclerView) feed.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());

        // A reload that can't reach the server leaves the header, as one without network does.
        server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.settle();
        assertEquals(Arrays.asList("Lakeside"), texts(feedRow(feed, 0)));
    }

    @Test
    public void drawerListsTheSchoolsAndSwitchesTheFeed() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        account("bob", "bob@northfield.edu", "pw");
        spottedApi.submitPost(app, "bob", session("bob", "pw"), "Cafe", "Bob's post");
        spottedApi.submitPost(app, "ada", session("ada", "secret"), "Gym", "Ada's post");
        LaunchPadActivity feed = logIn("ada", "secret");

        // The Northfield feed shows bob's post although ada is the one logged in.
        tapDrawer(feed, "Northfield");
        assertEquals("Northfield", texts(feedRow(feed, 0)).get(0));
        assertEquals("Spotted: Cafe", texts(feedRow(feed, 1)).get(0));

        // My Posts shows the posts that ada wrote, under a header with that title.
        tapDrawer(feed, "My Posts");
        assertEquals("My Posts", texts(feedRow(feed, 0)).get(0));
        assertEquals("Spotted: Gym", texts(feedRow(feed, 1)).get(0));
    }
}
