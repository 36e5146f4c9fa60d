/*
 * Tests start-up and login. A good login opens the feed and stores a session, which the next start
 * uses to skip the login screen, and Logout returns to that screen. Empty fields, a wrong
 * password, a refused session, a stopped server and a missing network each keep the user at the
 * login screen with a toast.
 */
package com.welvevo.alexvierich.spottedh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

public class StartupLoginTest extends AppTestBase {

    @Test
    public void logInOpensTheFeedAndTheNextStartUpSkipsTheLogin() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        LaunchPadActivity feed = logIn("ada", "secret");
        assertEquals("lakeside", feed.getIntent().getStringExtra("school"));
        assertEquals("ada", spottedApi.getUsername());

        // Clearing the school shows that the next start restores it through the stored session.
        spottedApi.setSchool("");
        Activity next = start();
        assertTrue(next instanceof LaunchPadActivity);
        assertEquals("lakeside", spottedApi.getSchool());
        assertEquals("Lakeside", texts(feedRow(next, 0)).get(0));
    }

    @Test
    public void logoutGoesBackToTheLoginScreen() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        LaunchPadActivity feed = logIn("ada", "secret");
        tapDrawer(feed, "Logout");
        assertTrue(Host.follow(feed) instanceof LoginActivity);
        // The feed finishes as it opens the login screen.
        assertTrue(feed.isFinishing());
    }

    @Test
    public void startUpAndLogInRefuseWhatTheyShould() throws Exception {
        account("ada", "ada@lakeside.edu", "secret");
        LoginActivity login = start();

        login.findViewById(R.id.login_button).performClick();
        // The empty-field check runs before any request, so its toast is there without settling.
        assertEquals("Please complete all fields", toast());

        type(login, R.id.login_username, "ada");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        Host.settle();
        assertEquals("Wrong user name or password", toast());
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The newest stored session is the one checked; the server refuses this one.
        SessionStore.storeId("ada", session("ada", "secret"));
        SessionStore.storeId("ada", "stale");
        assertTrue(start() instanceof LoginActivity);

        // A server that can't be reached is told like a network that is down.
        server.stop();
        login.findViewById(R.id.login_button).performClick();
        Host.settle();
        assertEquals("Cannot connect to network", toast());
        ShadowToast.reset();
        // Launched directly, MasterActivity opens nothing when the server can't be reached.
        assertNull(shadowOf(Host.<MasterActivity>launch(new Intent(app, MasterActivity.class))).getNextStartedActivity());
        assertEquals("Cannot connect to network", toast());

        ShadowToast.reset();
        networkDown();
        // The right password is typed so that only the missing network can block this login.
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_button).performClick();
        Host.settle();
        assertEquals("Cannot connect to network", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        MasterActivity master = Host.launch(new Intent(app, MasterActivity.class));
        assertEquals("Cannot connect to network", toast());
        assertNull(shadowOf(master).getNextStartedActivity());
    }
}
