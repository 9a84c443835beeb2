/*
 * Opens the profile as the dashboard tile does and checks four things: what the profile screen
 * shows for a student, what it shows for a professor, that a cached profile is reused until the
 * refresh interval passes, and that an unknown user gets the server's message. The profile screen
 * animates without end, so the choreographer is paused for each test and answer() takes the place
 * of settle(). It steps the main looper in 20 ms frames while the HTTP client still has calls in
 * flight. The task starts the profile activity from the host, and shownProfile() builds that
 * activity from the started intent.
 */
package com.melralor.mooestroudla.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.profile.model.ProfileModel;
import com.melralor.mooestroudla.testing.MashupServerTest;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.zubron.api.Zubron;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends MashupServerTest {

    private Activity dashboard;

    @Before
    public void host() {
        // The profile logo spins endlessly: frames must not advance the clock on their own, or
        // running the looper never ends.
        ShadowChoreographer.setPaused(true);
        dashboard = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screens' own calls (device config, notifications) answer before the base's settle(). */
    @After
    public void answerAll() throws InterruptedException {
        // Draining here lets the profile screen's own calls finish before the choreographer is
        // unpaused for whatever runs next.
        answer();
        ShadowChoreographer.setPaused(false);
    }

    /** What the dashboards' profile tile does. */
    private void openProfile() throws InterruptedException {
        ProfileTask task = new ProfileTask(dashboard);
        task.setmProgressDialog(new ProgressDialog(dashboard));
        task.setKey("dashStudent");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", prefs().getString("userId", null));
        params.put("roleId", prefs().getString("profile", null));
        params.put("userToken", prefs().getString("userToken", "NOMOODLE"));
        params.put("lang", "lang");
        params.put("cryptedUserId", prefs().getString("cryptedUserId", null));
        // A fetch is forced only when no profile is cached for this key, so the second open in the
        // caching test can reuse the first answer.
        task.setForceToRefresh(ProfileModel.getInstance().getProfile("dashStudent") == null);
        task.executeTask(Action.GET_PROFILE, ProfileConstants.PROFILE_GET_PRIVATE_PROFILE_CLIENT, params);
        answer();
    }

    /** settle() for a paused choreographer: moves the clock a frame at a time until the call answered. */
    private static void answer() throws InterruptedException {
        // The 20-second limit ends the loop even if a call never finishes, so a stuck request
        // cannot hang the test.
        long end = System.currentTimeMillis() + 20000;
        do {
            // Each pass moves the paused clock one 20 ms frame and sleeps 5 ms, so the client's
            // background threads get a chance to deliver their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        } while (Zubron.inFlight() > 0 && System.currentTimeMillis() < end);
        // One more frame after the last call lets the callbacks that the reply posted to the main
        // looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private Activity shownProfile() {
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the intent the task started, so it shows the data that the
        // task fetched or took from its cache.
        return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void profileShowsTheSeededUsersData() throws Exception {
        loggedInAs("ana.rojas");
        openProfile();
        Activity profile = shownProfile();

        assertEquals("Ana Rojas", text(profile, R.id.profile_name).getText().toString());
        assertEquals("20190001", text(profile, R.id.profile_userid).getText().toString());
        assertEquals("Ingeniería Civil Informática", text(profile, R.id.profile_career).getText().toString());
        assertEquals("Santiago Centro", text(profile, R.id.profile_campus).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_qr).getVisibility());
    }

    @Test
    public void professorSeesNoCampusNorAnEmptyQr() throws Exception {
        loggedInAs("maria.lopez");
        openProfile();
        Activity profile = shownProfile();

        assertEquals("María López", text(profile, R.id.profile_name).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_campus).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_campus_header).getVisibility());
        // For a professor, the campus row, the campus header and the QR view are all hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_qr).getVisibility());
    }

    @Test
    public void cachedProfileIsShownUntilTheRefreshIntervalHasPassed() throws Exception {
        loggedInAs("ana.rojas");
        openProfile();
        shownProfile();
        // Changing the seed after the first open shows whether a later open goes back to the
        // server.
        server.seed("profile").getJSONObject("profiles").getJSONObject("arojas").put("career", "Arquitectura");

        openProfile();
        assertEquals("Ingeniería Civil Informática", text(shownProfile(), R.id.profile_career).getText().toString());

        // A negative interval makes the cached profile count as stale, so the third open fetches
        // again and shows the new career.
        prefs().edit().putLong("secondsToRefreshList", -1L).commit();
        openProfile();
        assertEquals("Arquitectura", text(shownProfile(), R.id.profile_career).getText().toString());
    }

    @Test
    public void unknownUserIsRefusedWithTheServersMessage() throws Exception {
        loggedInAs("ana.rojas");
        prefs().edit().putString("userId", "ghost").putString("userNC", "ghost").commit();
        openProfile();

        // The refused call starts no activity and leaves only the server's text in a toast.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("Usuario desconocido", ShadowToast.getTextOfLatestToast());
    }
}
