/*
 * Tests where SplashScreen sends the user and what the screens behind it do. The splash helper
 * builds the splash, checks that it finished and returns the intent it started. The cases cover
 * the first start through the two-page welcome into the public dashboard, the routing once
 * firstTime is stored and once the user is logged in, and the device config sync, which stores the
 * server's intervals and URL and asks for a mandatory or an optional update.
 */
package com.melralor.mooestroudla.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.home.HomeActivity;
import com.melralor.mooestroudla.publicinfo.PublicInfoActivity;
import com.melralor.mooestroudla.publicinfo.WelcomeActivity;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends MashupServerTest {

    /** Launches the splash and returns the screen it opened; the splash itself has finished. */
    private Intent splash() {
        // setup runs the splash through create, start and resume; it routes and finishes during
        // that call.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheWelcomeWhoseEnterButtonOpensThePublicDashboard() {
        Intent next = splash();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // The welcome pager has exactly two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // The placeholder video cannot play: the view hides itself and the background stays.
        shadowOf((android.widget.VideoView) welcome.findViewById(R.id.welcome_video)).getOnErrorListener().onError(null, 1, 0);
        // After the error the video view is GONE.
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_video).getVisibility());

        pager.setCurrentItem(1, false);
        // Idling lets the page change reach the indicator, whose second dot then uses the filled
        // circle drawable.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.round_cell_color_circle,
                shadowOf(((ImageView) welcome.findViewById(R.id.btn2)).getDrawable()).getCreatedFromResId());
        // Page 1 hides the enter button; page 2 shows it.
        View page2 = pager.getChildAt(0).findViewById(R.id.minidash_login_btn).getVisibility() == View.VISIBLE
                ? pager.getChildAt(0) : pager.getChildAt(1);
        // The page found is the one with the second welcome title.
        assertEquals(welcome.getString(R.string.welcome2_title), ((TextView) page2.findViewById(R.id.welcome_title)).getText().toString());
        page2.findViewById(R.id.minidash_login_btn).performClick();
        assertEquals(PublicInfoActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Entering stores firstTime as true, the value the routing test sets by hand.
        assertTrue(prefs().getBoolean("firstTime", false));
    }

    @Test
    public void splashRoutesByLoginAndWelcomeSeen() throws Exception {
        // commit writes synchronously, so the splash reads the value when it starts.
        prefs().edit().putBoolean("firstTime", true).commit();
        assertEquals(PublicInfoActivity.class.getName(), splash().getComponent().getClassName());

        loggedInAs("ana.rojas");
        Intent next = splash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A logged-in start opens HomeActivity without the loadDashboard extra.
        assertFalse(next.hasExtra("loadDashboard"));
    }

    @Test
    public void deviceConfigSyncStoresTheServersSettingsAndAsksForAMandatoryUpdate() throws Exception {
        JSONObject config = server.seed("core").getJSONObject("deviceConfig");
        // With both versions at 2.0 the app treats the update as mandatory, as the assertions
        // below show.
        config.put("latestVersion", "2.0").put("minimumVersion", "2.0");
        prefs().edit().putBoolean("firstTime", true).commit();
        PublicInfoActivity activity = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        settle();

        // 86400000 equals 24 hours in milliseconds and 300000 equals five minutes; the values are
        // stored under these names.
        assertEquals(86400000L, prefs().getLong("secondsToCheckDailyLogin", 0));
        assertEquals(300000L, prefs().getLong("secondsToSyncNotifications", 0));
        assertEquals("http://news.university.example/", prefs().getString("urlNews", null));
        assertTrue(prefs().getBoolean("forceUpdateApp", false));
        // With a mandatory update the sync time stays 0, so the next start checks again.
        assertEquals(0, prefs().getLong("timeToSyncDeviceConfig", 0));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hay una nueva versión de la aplicación.", shadowOf(dialog).getMessage().toString());
        assertEquals("Actualizar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A mandatory update hides the negative button, so there is no way to postpone.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The update button opens the store page for this package through a market URI.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // An optional update offers "later" and is not asked again until the interval passes.
        config.put("minimumVersion", "1.0");
        // Builds a new activity; the stored sync time is still 0, so it syncs and reads the
        // lowered minimum.
        Robolectric.buildActivity(PublicInfoActivity.class).setup();
        settle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Más tarde", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(prefs().getBoolean("forceUpdateApp", true));
        // An optional update stores a later sync time, so the prompt waits until then.
        assertTrue(prefs().getLong("timeToSyncDeviceConfig", 0) > 0);
    }
}
