/*
 * Checks the settings screen. open builds SettingsActivity from an optional intent and keeps it in
 * the settings field. choose taps a row by its label and returns the fragment then shown in the
 * main container, and categories renders the notification list as "name:checked;" text. The tests
 * cover saving notification choices to the server; the about, help, performance, privacy and
 * profile options; and logout back to the public dashboard through the splash screen.
 */
package com.melralor.mooestroudla.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.app.SplashScreen;
import com.melralor.mooestroudla.home.HomeActivity;
import com.melralor.mooestroudla.publicinfo.PublicInfoActivity;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends MashupServerTest {

    /**
     * Every helper reads this field, so open must run before choose or categories.
     */
    private SettingsActivity settings;

    private SettingsActivity open(Intent intent) {
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();
        return settings;
    }

    /** Taps the settings row with this name and returns the fragment shown then. */
    private Fragment choose(int name) {
        ListView list = settings.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by their shown label against the string resource, not by position.
            if (((TextView) row.findViewById(R.id.settings_name)).getText().toString().equals(settings.getString(name))) {
                // The bound row is clicked with its index passed as both position and id.
                list.performItemClick(row, i, i);
                settle();
                return settings.getSupportFragmentManager().findFragmentById(R.id.main_container);
            }
        }
        // choose returns null when no row carries the label, and also when no fragment is in the
        // container after the tap.
        return null;
    }

    /** The notification categories shown, "name:checked;" each (binding every row as on screen). */
    private String categories(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.settings_notification_category_list_text_view)).getText())
                    .append(':').append(((CheckBox) row.findViewById(R.id.settings_notification_check)).isChecked()).append(';');
        }
        return b.toString();
    }

    @Test
    public void notificationPreferencesAreShownAndSaved() throws Exception {
        loggedInAs("pedro.soto");
        // Saved at once on a short screen: the checked categories below it stay checked.
        RuntimeEnvironment.setQualifiers("h200dp");
        open(null);
        choose(R.string.settings_notifications);
        shadowOf(settings).clickMenuItem(R.id.menu_settings_select);
        settle();
        assertEquals(new JSONArray().put("msg").put("ann").put("grd").toString(),
                server.seed("start").getJSONObject("notificationPreferences").getJSONArray("psoto").toString());

        open(null);
        ListView list = ((SettingsNotificationsFragment) choose(R.string.settings_notifications)).getListView();
        // Reopening shows the saved state: Mensajes, Anuncios and Notas checked, the rest not.
        assertEquals("Mensajes:true;Anuncios:true;Cursos:false;Notas:true;Eventos:false;Encuestas:false;General:false;", categories(list));

        ((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.settings_notification_check)).performClick();
        ((CheckBox) list.getAdapter().getView(6, null, list).findViewById(R.id.settings_notification_check)).performClick();
        // The two clicks above toggled rows 3 and 6, turning Notas off and General on. The saved
        // codes therefore become msg, ann, gnr, and a toast confirms the save.
        shadowOf(settings).clickMenuItem(R.id.menu_settings_select);
        settle();
        assertEquals(settings.getString(R.string.settings_notif_save_changes), ShadowToast.getTextOfLatestToast());
        assertEquals(new JSONArray().put("msg").put("ann").put("gnr").toString(),
                server.seed("start").getJSONObject("notificationPreferences").getJSONArray("psoto").toString());

        open(null);
        list = ((SettingsNotificationsFragment) choose(R.string.settings_notifications)).getListView();
        assertEquals("Mensajes:true;Anuncios:true;Cursos:false;Notas:false;Eventos:false;Encuestas:false;General:true;", categories(list));
    }

    @Test
    public void theOtherOptionsOpenTheirScreens() throws Exception {
        loggedInAs("ana.rojas");
        open(null);
        // For a user not marked multiprofile, choosing the profile row leaves no fragment to
        // return.
        assertEquals(null, choose(R.string.settings_select_profile));

        View about = choose(R.string.settings_about_us).getView();
        assertEquals("Versión 1.0", ((TextView) about.findViewById(R.id.settings_version_name)).getText().toString());
        // Popping the back stack returns to the list, so the next choose finds the rows again.
        settings.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(17, ((ListView) choose(R.string.settings_help).getView().findViewById(R.id.settings_help_list)).getAdapter().getCount());
        settings.getSupportFragmentManager().popBackStackImmediate();
        ((EditText) choose(R.string.settings_performance).getView().findViewById(R.id.settings_performance_edit_text)).setText("42");
        // The typed value must be stored under numMaxList once the performance fragment has been
        // popped.
        settings.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("42", prefs().getString("numMaxList", null));

        prefs().edit().putString("urlPrivacy", "university.example/privacidad").commit();
        choose(R.string.settings_privacy);
        assertEquals("http://university.example/privacidad", shadowOf(settings).getNextStartedActivity().getDataString());

        // A multiprofile user can switch profile: the picker answers 200 and the home restarts.
        prefs().edit().putBoolean("isMultiprofile", true).commit();
        // Settings is reopened so the profile row reflects the new multiprofile flag.
        open(null);
        choose(R.string.settings_select_profile);
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(picker.getBooleanExtra("loadDashboard", true));
        assertTrue(picker.getBooleanExtra("changeProfile", false));
        // Result 200 from the profile picker finishes settings and starts HomeActivity again.
        shadowOf(settings).receiveResult(picker, 200, new Intent());
        assertTrue(settings.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutDeregistersClearsTheSessionAndReturnsToThePublicDashboard() throws Exception {
        loggedInAs("ana.rojas");
        prefs().edit().putBoolean("firstTime", true).commit();
        // This device's UUID is registered as a push device of arojas, so logout has one to
        // remove; the last server check expects the array to be empty.
        server.user("arojas").put("pushDevices", new JSONArray().put(MelralorApp.getUUID(context())));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.dash_settings_btn).performClick();
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        open(toSettings);

        settings.findViewById(R.id.settings_logout_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.settings_logout_alert), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming logout sets result code 100, turns login off and sets userId to "minidash".
        assertEquals(100, shadowOf(settings).getResultCode());
        assertFalse(prefs().getBoolean("login", true));
        assertEquals("minidash", prefs().getString("userId", null));
        assertEquals(0, server.user("arojas").getJSONArray("pushDevices").length());

        // Passing that result to the home screen finishes it and starts the splash screen. Without
        // a session, the splash screen forwards to PublicInfoActivity.
        shadowOf(home).receiveResult(toSettings, 100, shadowOf(settings).getResultIntent());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, restart).setup().get();
        assertEquals(PublicInfoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
