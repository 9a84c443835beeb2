/*
 * Shows one map position. The coordinates and title arrive as string arguments. When the map is
 * ready, a marker is placed there, the camera jumps to it at zoom 18 and the marker's info window
 * opens. If either coordinate is missing, the map is left as loaded.
 */
package com.melralor.mooestroudla.maps;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;

public class MapFragmentView extends FragmentMelralor implements OnMapReadyCallback {

    /**
     * These are the argument keys. MapsDetailFragment fills them with the two parts of a spot
     * position string and the spot name.
     */
    public static final String KEY_LATITUDE = "KEY_LATITUDE";
    public static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    public static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Static, so it holds the action bar of the last instance of this fragment that created its
     * view.
     */
    public static ActionBar mActionBar;
    private String latitude;
    private String longitude;
    private String title;

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_view, container, false);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle("MAPAS");
        mActionBar.setSubtitle("");

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup is requested before the arguments are read. onMapReady then uses the latitude,
        // longitude and title fields filled below.
        mapFragment.getMapAsync(this);


        Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.containsKey(KEY_LATITUDE)) {
                latitude = bundle.getString(KEY_LATITUDE);
            }
            if (bundle.containsKey(KEY_LONGITUDE)) {
                longitude = bundle.getString(KEY_LONGITUDE);
            }

            if (bundle.containsKey(KEY_TITLE)) {
                title = bundle.getString(KEY_TITLE);
            }
        }

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A LatLng needs both coordinates, so a missing one leaves the map untouched.
        if (null == latitude || null == longitude) {
            return;
        }

        // Both strings must parse as decimals, such as "12.5" and "-3.25". Any other text makes
        // Double.parseDouble throw NumberFormatException.
        LatLng coordinate = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        MarkerOptions marker = new MarkerOptions().position(coordinate);

        // Without a title, the marker is added untitled.
        if (null != title) {
            marker = marker.title(title);
        }

        Marker myMarker = googleMap.addMarker(marker);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))) // Sets the center of the map to the spot position
                .zoom(18) // Sets the zoom
                .build(); // Creates a CameraPosition from the builder
        // moveCamera jumps without animation and centres on the same coordinate as the marker.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Opens the marker's info window at once instead of waiting for a tap.
        myMarker.showInfoWindow();

    }
}
