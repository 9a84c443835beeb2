/*
 * Checks that each tile of the public dashboard, shown without a login, starts the expected web
 * page or screen. The single test builds PublicInfoActivity under Robolectric and waits with
 * settle for its server calls. It then taps tiles in turn through tap, which returns the intent
 * the activity started next.
 */
package com.melralor.mooestroudla.publicinfo;

import android.Manifest;
import android.content.Intent;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.newsurvey.NewSurveyActivity;
import com.melralor.mooestroudla.social.SocialActivity;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PublicDashboardTest extends MashupServerTest {

    /**
     * The test sets this before calling tap, which dereferences it, so calling tap earlier would
     * throw a null pointer exception.
     */
    private PublicInfoActivity dashboard;

    private Intent tap(int id) {
        dashboard.findViewById(id).performClick();
        // Returns null when the click started no activity; the news check relies on that once its
        // address is removed.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void everyPublicTileOpensItsPage() {
        dashboard = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        settle();
        // The addresses come with the device configuration; without one there is only a message.
        assertEquals("http://university.example/", tap(R.id.minidash_portal_img).getDataString());
        assertEquals("http://news.university.example/", tap(R.id.minidash_news_img).getDataString());
        // Once the stored news address is gone, the next tap must start nothing and show the
        // connection-error toast instead.
        prefs().edit().remove("urlNews").commit();
        assertNull(tap(R.id.minidash_news_img));
        assertEquals(dashboard.getString(R.string.notConnectionError), ShadowToast.getTextOfLatestToast());

        // The visitor's social screen is opened with the key "noKey", and the survey screen gets
        // "public" as the key inside its content map.
        Intent social = tap(R.id.minidash_social_img);
        assertEquals(SocialActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("noKey", social.getStringExtra("key"));
        Intent survey = tap(R.id.newSurvey);
        assertEquals(NewSurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("public", ((Map<?, ?>) survey.getSerializableExtra("com.melralor.udla.content")).get("key"));

        // Calling the university asks for the phone first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(R.id.minidash_contact_img).getAction());
        // The first contact tap only starts a permission request. The dial intent with the
        // university number comes only after CALL_PHONE is granted and the tile is tapped again.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = tap(R.id.minidash_contact_img);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:555000000", call.getDataString());
    }
}
