/*
 * Checks the social networks list. open starts SocialActivity with a key extra and waits for its
 * server call, and names joins the shown network names with semicolons. A logged-in student sees
 * five networks and tapping one opens its address. The visitor key "noKey" gives four. A professor
 * whose stored userNC the server does not know sees the empty view, then a refusal toast on
 * refresh.
 */
package com.melralor.mooestroudla.social;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends MashupServerTest {

    private SocialActivity open(String key) {
        Intent intent = new Intent(context(), SocialActivity.class).putExtra("key", key);
        SocialActivity activity = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is bound fresh from the adapter with a null convert view, so every network
            // is read, not only those on screen.
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.social_list_name_text_view)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void showsTheStudentsNetworksAndOpensOne() throws Exception {
        loggedInAs("ana.rojas");
        SocialActivity activity = open("dashStudent");

        ListView list = activity.findViewById(R.id.social_list);
        assertEquals("Facebook UDLA;Twitter @udla;Instagram UDLA;Canal YouTube UDLA;Comunidad Estudiantil UDLA;", names(list));
        assertEquals(View.GONE, activity.findViewById(R.id.social_list_empty).getVisibility());
        // After loading, the action bar subtitle starts with the last-update label.
        assertTrue(String.valueOf(activity.getSupportActionBar().getSubtitle()).startsWith(activity.getString(R.string.last_update)));

        // Position 1 is the Twitter row, and the expected intent views its https address.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://twitter.com/udla_example", started.getDataString());
    }

    @Test
    public void visitorsSeeThePublicNetworksAndUnknownUsersAreRefused() throws Exception {
        ListView list = open("noKey").findViewById(R.id.social_list);
        assertEquals("Facebook UDLA;Twitter @udla;Instagram UDLA;Canal YouTube UDLA;", names(list));

        loggedInAs("maria.lopez");
        // Overwriting userNC with a value the server has not seeded makes it answer "Usuario
        // desconocido".
        prefs().edit().putString("userNC", "ghost").commit();
        SocialActivity activity = open("dashProfessor");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.social_list_empty).getVisibility());
        ((SocialListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        settle();
        assertEquals("Usuario desconocido", ShadowToast.getTextOfLatestToast());
        // After the refusal the list stays empty.
        assertEquals(0, ((ListView) activity.findViewById(R.id.social_list)).getAdapter().getCount());
    }
}
