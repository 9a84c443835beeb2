package com.melralor.mooestroudla.testing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.melralor.mashupserver.MashupServer;
import com.melralor.zubron.ZubronFactory;
import com.melralor.zubron.api.Zubron;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that reach the mashup server: starts the stand-in server on a free port of
 * this machine and points the app's client at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MashupServerTest {

    protected MashupServer server;

    @Before
    public void startServer() throws Exception {
        // Resets the app's static fields first, as a new process would find them.
        StaticState.reset(RuntimeEnvironment.getApplication());
        server = new MashupServer();
        // Port 0 takes a free port; the returned URL goes where the client factory reads it.
        System.setProperty(ZubronFactory.URL_PROPERTY, server.start(0));
    }

    @After
    public void stopServer() {
        // Pending answers run first, so none meets a stopped server or reaches the next test.
        settle();
        server.stop();
        System.clearProperty(ZubronFactory.URL_PROPERTY);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE);
    }

    /** Runs the main looper until every mashup call has answered and nothing is left queued. */
    public static void settle() {
        // Throws once 20 seconds pass with calls still in flight.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Zubron.inFlight() == 0) {
                // Idling again runs what the last answers posted, which can start new calls; only
                // a second zero means nothing is left.
                shadowOf(Looper.getMainLooper()).idle();
                if (Zubron.inFlight() == 0) return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("mashup calls did not answer");
    }

    /** Asserts that a view is shown inside its window with a non-zero size, so that a user can tap it. */
    public static void assertInWindow(View v) {
        assertNotNull("not laid out", v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        assertTrue(v + " hidden", v.isShown());
        assertTrue(v + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        // The whole view must fit: at 10,0 with width 100 in a root 100 wide, it fails.
        assertTrue(v + " outside the window at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
    }

    /** Stores a seeded user's session in the preferences, as a successful login leaves it. */
    protected void loggedInAs(String username) throws Exception {
        JSONObject u = server.user(username);
        SharedPreferences.Editor e = prefs().edit().putBoolean("login", true);
        for (String key : new String[]{"roleId", "profile", "name", "userId", "userNC", "email", "year",
                "careerDisplay", "roleDisplay", "cryptedUserId"}) {
            e.putString(key, u.getString(key));
        }
        e.putString("period", u.getString("period")).putString("fullYearPeriod", u.getString("period"));
        e.putString("userToken", "NOMOODLE").putString("username", username).putString("password", u.getString("password"));
        // commit, not apply: the write ends before this returns.
        e.commit();
    }
}
