/*
 * Runs ContactUsTask from a bare host activity with no user logged in, follows the activity it
 * starts into ContactUsActivity, and checks that the page's WebView was given the server's HTML.
 */
package com.melralor.mooestroudla.contactUs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.testing.MashupServerTest;
import com.melralor.mooestroudla.utils.Action;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactUsTest extends MashupServerTest {

    @Test
    public void contactPageShowsTheServersHtmlWithoutALogin() {
        // A plain Activity as host, with no loggedInAs call, shows the contact page needs no
        // login.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUsTask task = new ContactUsTask(host);
        // The model key is set before executeTask so the task stores its result under the key
        // ContactUsActivity reads.
        task.setKey(ContactUsConstants.KEY_MODEL);
        HashMap<String, Object> params = new HashMap<>();
        params.put("lang", "es");
        task.executeTask(Action.GET_CONTACT_US, ContactUsConstants.CONTACT_US, params);
        settle();

        // The task's result appears as an activity started from the host, so the intent is taken
        // from the host's shadow.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.contactus_detail);
        // The HTML reaches the WebView through loadDataWithBaseURL; the check looks only for the
        // contact address inside it, not for the whole page.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("ayuda@university.example"));
    }
}
