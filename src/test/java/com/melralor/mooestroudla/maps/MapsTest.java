/*
 * Drives the maps screen under Robolectric against the test server. Each test logs in a seeded
 * user, starts MapsActivity through open(), acts on its lists or fragment, and then checks
 * adapters, markers, camera or toasts. open() and click() call settle() after their action, so the
 * assertions that follow read finished loads. The tests cover filtering by search text across a
 * refresh, opening a spot to a marker with its info window shown, and refreshing again after the
 * server refuses an unknown user id.
 */
package com.melralor.mooestroudla.maps;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.maps.model.MapsSearchVO;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MapsTest extends MashupServerTest {

    /**
     * Builds the activity through its whole lifecycle with setup(), passing the same key extra
     * every test needs. It settles before returning, so the first map list is in the adapter when
     * the caller reads it.
     */
    private MapsActivity open() {
        Intent intent = new Intent(context(), MapsActivity.class).putExtra("key", "dashStudent");
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void click(ListView list, int position) {
        // Passes a real row view from the adapter instead of null, so click handlers that read the
        // clicked view get one. The position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    @Test
    public void searchNarrowsTheUsersCampusMaps() throws Exception {
        loggedInAs("ana.rojas");
        MapsActivity activity = open();
        ListView list = activity.findViewById(R.id.search_results_list);
        // Three campus maps are listed for this user before any text is typed.
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.search_et)).setText("BIBLIO");
        // setText alone narrows the list, with no settle, so the filter runs as the text changes.
        // 'BIBLIO' matches a title written in mixed case, so the match does not depend on letter
        // case.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Biblioteca Santiago Centro, pisos", ((MapsSearchVO) list.getAdapter().getItem(0)).getTitle());

        // A refresh keeps the search, and typing afterwards still filters.
        ((MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
        settle();
        // After the refresh reloads the data, the list is still narrowed by the text left in the
        // field.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.search_et)).setText("campus");
        // 'campus' now matches a different single entry, which shows the filter runs on the
        // reloaded data and not on the earlier result.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Campus Santiago Centro", ((MapsSearchVO) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aSpotOpensTheMapWithAMarkerAtItsPlace() throws Exception {
        loggedInAs("pedro.soto");
        MapsActivity activity = open();
        // Opening the first map fills a second list with that map's spots.
        click((ListView) activity.findViewById(R.id.search_results_list), 0);
        ListView spots = activity.findViewById(R.id.spots_list);
        assertEquals(2, spots.getAdapter().getCount());

        click(spots, 1);
        Fragment view = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        SupportMapFragment mapFragment = (SupportMapFragment) view.getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda hand the map out, because a local captured by a
        // lambda must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        // Settling lets the async map callback run before map[0] is read.
        settle();
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Biblioteca Viña", marker.getTitle());
        // A delta of 1e-9 means the marker must sit on the spot's exact coordinates.
        assertEquals(-33.0241, marker.getPosition().latitude, 1e-9);
        assertEquals(-71.5523, marker.getPosition().longitude, 1e-9);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(-33.0241, map[0].getCameraPosition().target.latitude, 1e-9);
        // The camera is centred on the marker, and the zoom must be exactly 18.
        assertEquals(18f, map[0].getCameraPosition().zoom, 0f);
    }

    @Test
    public void aRefusedLoadDoesNotBlockTheNextRefresh() throws Exception {
        loggedInAs("ana.rojas");
        // Overwriting the stored userId after login makes the next load ask for a user the server
        // refuses.
        prefs().edit().putString("userId", "ghost").commit();
        MapsActivity activity = open();
        MapsFragment fragment = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        fragment.onRefresh();
        settle();
        // The refusal reaches the user as a toast carrying the server's message.
        assertEquals("Usuario desconocido", ShadowToast.getTextOfLatestToast());

        // With a valid id restored, the second refresh must still reach the server and fill all
        // three maps. A failed load therefore must leave nothing behind that blocks the next
        // refresh.
        prefs().edit().putString("userId", "20190001").commit();
        fragment.onRefresh();
        settle();
        assertEquals(3, ((ListView) activity.findViewById(R.id.search_results_list)).getAdapter().getCount());
    }
}
