/*
 * Shared base for the Robolectric tests. Before spottedApi starts, each test gets its own server
 * from Host.boot, and that server is stopped afterwards. The helpers drive the app as a user
 * would, by typing into fields and clicking buttons and drawer rows. account and session call
 * spottedApi directly to prepare data. texts flattens a view tree into its strings, which the
 * tests compare against.
 */
package com.welvevo.alexvierich.spottedh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;
import stubs.Host;

/** Each test runs the app in a fresh process against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        server = Host.boot();
        spottedApi.startApi();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An active account, made through the app's own requests and the code that the server mailed. */
    protected void account(String username, String email, String password) {
        spottedApi.accountRequest(app, username, email, password);
        // Throws when the request above created no account, since the code is read from the
        // server's record of that account.
        spottedApi.accountVerification(app, username, server.verificationCode(username));
    }

    /** Logs in through the app's own request and returns the session id. */
    protected String session(String username, String password) throws Exception {
        // getString throws JSONException when the login is refused, because a refusal carries only
        // a status and a reason.
        return spottedApi.loginRequest(app, username, password).getString("sessionId");
    }

    /** Starts the app as its launcher does; with nothing stored it lands on the login screen. */
    protected <T extends Activity> T start() throws Exception {
        return Host.follow(Host.launch(new Intent(app, MasterActivity.class)));
    }

    /** Logs in through the login screen and returns the feed that it opens. */
    protected LaunchPadActivity logIn(String username, String password) throws Exception {
        LoginActivity login = start();
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        Host.settle();
        return Host.follow(login);
    }

    protected static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void networkDown() {
        // With no active network info, code that asks ConnectivityManager sees the device as
        // offline; server.stop instead leaves the network up and closes the port.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The row at that position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind the row; a position that is never laid out
        // gives a null holder and so a NullPointerException.
        list.scrollToPosition(position);
        Host.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static View feedRow(Activity feed, int position) {
        return row((RecyclerView) feed.findViewById(R.id.my_recycler_view), position);
    }

    /** Opens the feed's drawer and taps the row that shows that text. */
    protected static void tapDrawer(Activity feed, String text) {
        ((DrawerLayout) feed.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView drawer = (RecyclerView) feed.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            // A row matches when one of its text views equals the label exactly, and the first
            // such row from the top is clicked.
            if (texts(row(drawer, i)).contains(text)) {
                row(drawer, i).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    /** The texts of the text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and EditTexts extend TextView, so their labels and contents count too, which is
        // why a feed row lists ☆ Spot and Report; other leaf views, such as an ImageView, add
        // nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main looper until the condition holds, for work that other threads hand on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
