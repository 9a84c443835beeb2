/*
 * Runs the payment task from a bare host activity, as the student dashboard's tiles do, and checks
 * its outcome. For a known user and type, the URL from the server is opened with a view intent. An
 * unknown type or an unknown user shows the server's message as a toast and starts nothing.
 */
package com.melralor.mooestroudla.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.melralor.mooestroudla.testing.MashupServerTest;
import com.melralor.mooestroudla.utils.Action;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTaskTest extends MashupServerTest {

    private Activity dashboard;

    @Before
    public void host() {
        // The task needs a live activity to show its progress dialog and toasts and to start the
        // view intent.
        dashboard = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the student dashboard's payment and requests tiles do. */
    private Intent pay(String type) {
        PaymentTask task = new PaymentTask(dashboard);
        task.setmProgressDialog(new ProgressDialog(dashboard));
        task.setKey("dashStudent");
        task.setForceToRefresh(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", prefs().getString("userId", null));
        params.put("type", type);
        task.executeTask(Action.GET_URL, "paymentGetUrlListClient", params);
        settle();
        // Returns null when the task started no activity, which the refusal test relies on.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void paymentAndRequestsOpenTheUsersUrlsInTheBrowser() throws Exception {
        loggedInAs("pedro.soto");

        Intent payment = pay("payment");
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("http://pagos.university.example/alumnos/psoto", payment.getDataString());
        assertEquals("http://solicitudes.university.example/alumnos/psoto", pay("inquiry").getDataString());
    }

    @Test
    public void refusalShowsTheMessageAndOpensNothing() throws Exception {
        loggedInAs("pedro.soto");
        // receipt is not a request type the server knows, so the call is refused with the type
        // named in the message.
        assertNull(pay("receipt"));
        assertEquals("Tipo de solicitud desconocido: receipt", ShadowToast.getTextOfLatestToast());

        // Both user ids are replaced by one the server does not know, so a valid type is still
        // refused, this time with the unknown-user message.
        prefs().edit().putString("userId", "ghost").putString("userNC", "ghost").commit();
        assertNull(pay("payment"));
        assertEquals("Usuario desconocido", ShadowToast.getTextOfLatestToast());
    }
}
