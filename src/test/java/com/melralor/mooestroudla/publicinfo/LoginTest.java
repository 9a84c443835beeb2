/*
 * Exercises login from the public dashboard through to the home screen against the mashup server.
 * A student and a professor each land on their own dashboard with two welcome popups, a
 * multiprofile user picks a profile, and bad input keeps the login screen. The daily re-login
 * either keeps a session or closes it. login() rebuilds the public dashboard and fills in the form
 * each time, and home() builds the home activity from the intent the login started. Both call
 * settle(), so the login answer and the popup request that follows it are in before the checks.
 */
package com.melralor.mooestroudla.publicinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.home.DashboardProfessorFragment;
import com.melralor.mooestroudla.home.DashboardStudentFragment;
import com.melralor.mooestroudla.home.HomeActivity;
import com.melralor.mooestroudla.home.LoginMultiprofileFragment;
import com.melralor.mooestroudla.home.model.PopupModel;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends MashupServerTest {

    private PublicInfoActivity publicDashboard;

    /** The public dashboard's login screen, filled in and sent. */
    private void login(String username, String password, boolean privacy) {
        // A fresh dashboard on each call lets one test log in several times, each time from an
        // empty form and with its own inputs.
        publicDashboard = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        // The dashboard's own loading is settled first, so the login image is tapped on a finished
        // screen.
        settle();
        publicDashboard.findViewById(R.id.minidash_login_img).performClick();
        ((EditText) publicDashboard.findViewById(R.id.username_edit_text)).setText(username);
        ((EditText) publicDashboard.findViewById(R.id.password_edit_text)).setText(password);
        ((CheckBox) publicDashboard.findViewById(R.id.privacytoggle_v14)).setChecked(privacy);
        publicDashboard.findViewById(R.id.login_btn).performClick();
        // This settle() waits for the login call and, when it succeeds, for the popup list that
        // follows it.
        settle();
    }

    /** Follows the login to the home screen and returns the fragment it shows. */
    private Fragment home() {
        Intent next = shadowOf(publicDashboard).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A successful login both starts the home activity and finishes the public dashboard, and
        // the test stops here if either did not happen.
        assertTrue(publicDashboard.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle();
        // The fragment in the main container shows which dashboard, or the profile picker, the
        // user's roles led to.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void seededStudentLogsInAndLandsOnTheStudentDashboard() {
        login("ana.rojas", "ana2024", true);

        assertTrue(prefs().getBoolean("login", false));
        // A student login stores role "1" and the crypted user id, and it fetches two welcome
        // popups right afterwards.
        assertEquals("1", prefs().getString("roleId", null));
        assertEquals("c-20190001", prefs().getString("cryptedUserId", null));
        assertEquals(2, PopupModel.getInstance().getPopupList("WELCOME_POPUP").size());
        Fragment dashboard = home();
        assertTrue(dashboard instanceof DashboardStudentFragment);
        assertEquals("Hola, Ana Rojas", ((TextView) dashboard.getView().findViewById(R.id.dash_username)).getText().toString());

        // The welcome popups: the close button shows on the last page and hides them for good.
        View popups = dashboard.getView().findViewById(R.id.popup_view);
        View close = dashboard.getView().findViewById(R.id.close_btn);
        assertEquals(View.VISIBLE, popups.getVisibility());
        // With two popup pages, the close button is invisible on page 0 and appears on page index
        // 1, the last page.
        assertEquals(View.INVISIBLE, close.getVisibility());
        ((ViewPager) dashboard.getView().findViewById(R.id.popup_pager_view)).setCurrentItem(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, popups.getVisibility());
        // The stored isPopupShown flag is what keeps the popups hidden after this.
        assertTrue(prefs().getBoolean("isPopupShown", false));
    }

    @Test
    public void wrongPasswordEmptyFieldOrUncheckedPrivacyStayOnTheLoginScreen() {
        login("ana.rojas", "clave-mala", true);
        // A rejected password shows the server's text as a toast, stores no login flag, starts
        // nothing and keeps the login fragment in the container.
        assertEquals("Usuario o contraseña incorrectos.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("login", false));
        assertNull(shadowOf(publicDashboard).getNextStartedActivity());
        assertTrue(publicDashboard.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LoginFragment);

        // Unchecked privacy and a password of one space are each refused with their own alert
        // text, and neither one stores a login or starts the home screen.
        login("ana.rojas", "ana2024", false);
        assertEquals(publicDashboard.getString(R.string.login_disclaimer_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login("ana.rojas", " ", true);
        assertEquals(publicDashboard.getString(R.string.login_alert_user_and_pass), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(prefs().getBoolean("login", false));
        assertNull(shadowOf(publicDashboard).getNextStartedActivity());

        // The popup list fetched after a good login fails: the login's dialog does not stay up.
        server.on("GetPopUplistClientV2", call -> {
            throw new IllegalStateException("popups down");
        });
        login("ana.rojas", "ana2024", true);
        // The latest dialog is the login's progress dialog, and it must no longer be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void professorLandsOnTheProfessorDashboard() {
        login("maria.lopez", "maria2024", true);
        Fragment dashboard = home();
        assertTrue(dashboard instanceof DashboardProfessorFragment);
        assertEquals("Profesora", ((TextView) dashboard.getView().findViewById(R.id.dash_career)).getText().toString());
        assertEquals(2, PopupModel.getInstance().getPopupList("WELCOME_POPUP").size());
    }

    @Test
    public void multiprofileUserPicksTheProfessorProfile() throws Exception {
        login("carla.vega", "carla2024", true);
        // A user with more than one profile is flagged as multiprofile, and home() then finds the
        // picker instead of a dashboard.
        assertTrue(prefs().getBoolean("isMultiprofile", false));
        Fragment picker = home();
        assertTrue(picker instanceof LoginMultiprofileFragment);

        // Picking the professor profile also updates the session on the server: its profile
        // becomes professor and its token matches the one now stored locally.
        picker.getView().findViewById(R.id.multiprofile_professor_btn).performClick();
        settle();
        assertEquals("2", prefs().getString("roleId", null));
        assertEquals("professor", prefs().getString("profile", null));
        assertEquals("professor", server.seed("start").getJSONObject("sessions").getJSONObject("cvega").getString("profile"));
        assertEquals(prefs().getString("userToken", null), server.seed("start").getJSONObject("sessions").getJSONObject("cvega").getString("userToken"));
        // After the pick the home activity is started again and now shows the professor dashboard.
        Intent restart = shadowOf(picker.getActivity()).getNextStartedActivity();
        Fragment dashboard = Robolectric.buildActivity(HomeActivity.class, restart).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(dashboard instanceof DashboardProfessorFragment);
    }

    @Test
    public void dailyReLoginKeepsAValidSessionAndLogsOutARefusedOne() throws Exception {
        loggedInAs("pedro.soto");
        // Starting the home activity runs the daily re-login, and with the seeded password still
        // valid it stamps dailyLogin and leaves the login flag set.
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        assertTrue(prefs().getLong("dailyLogin", 0) > 0);
        assertTrue(prefs().getBoolean("login", false));

        // A day later the password has changed on the server: the session is closed.
        prefs().edit().putLong("dailyLogin", 0).commit();
        server.user("psoto").put("password", "nueva2025");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        assertFalse(prefs().getBoolean("login", true));
        // showAlertDaily carries the reason for the logout to the public dashboard, which shows
        // the daily-login message and then clears the flag.
        assertTrue(prefs().getBoolean("showAlertDaily", false));
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PublicInfoActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(PublicInfoActivity.class, next).setup();
        assertEquals(home.getString(R.string.daily_login_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(prefs().getBoolean("showAlertDaily", true));
    }
}
