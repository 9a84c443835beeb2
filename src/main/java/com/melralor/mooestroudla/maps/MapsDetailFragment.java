/*
 * Shows one map entry passed in the "maps" argument: its title, its image loaded by Picasso, and a
 * list of its spots. An empty-state text appears when the entry has no spots. Tapping a spot
 * splits its position into latitude and longitude and replaces this screen with MapFragmentView on
 * the back stack.
 */
package com.melralor.mooestroudla.maps;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.maps.model.MapsSearchVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MapsDetailFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {
    public static TextView mEmptyList;
    public static ActionBar mActionBar;
    MapsSearchVO mapsSearchVO;
    List<MapsSearchVO.Mapspots> mapspots;
    TextView mTitle;
    ImageView mMapsImage;
    ListView spotsList;
    MapsSpotsListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_maps_detail, container, false);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle("MAPAS");
        mActionBar.setSubtitle("");

        Bundle args = getArguments();
        // The arguments must carry a MapsSearchVO under "maps", as MapsFragment puts it there.
        // Without it, this line or the next throws.
        mapsSearchVO = (MapsSearchVO) args.get("maps");
        mapspots = mapsSearchVO.getMapspots();

        mEmptyList = (TextView) rootView.findViewById(R.id.empty_text);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mTitle.setText(mapsSearchVO.getTitle());
        // The empty text shows only when the entry has no spots.
        if (mapspots.size() > 0) {
            mEmptyList.setVisibility(View.GONE);
        } else {
            mEmptyList.setVisibility(View.VISIBLE);
        }

        mMapsImage = (ImageView) rootView.findViewById(R.id.map_view_image);
        spotsList = (ListView) rootView.findViewById(R.id.spots_list);
        spotsList.setOnItemClickListener(this);

        Picasso.with(getActivity())
                .load(mapsSearchVO.getImageUrl())
                .into(mMapsImage);

        // The adapter reads from the same mapspots list that onItemClick indexes, so a row
        // position matches a spot.
        mAdapter = new MapsSpotsListAdapter(getActivity(), mapspots);
        spotsList.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String value = mapspots.get(position).getSpotPosition();
        // The position must be "latitude,longitude" with a comma, so "12.5,-3.25" gives "12.5" and
        // "-3.25". Text without a comma makes values[1] throw.
        String[] values = value.split(",");
        String title = mapspots.get(position).getName();

        String latitude = values[0];
        String longitude = values[1];

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString(MapFragmentView.KEY_LATITUDE, latitude);
        bundle.putString(MapFragmentView.KEY_LONGITUDE, longitude);
        bundle.putString(MapFragmentView.KEY_TITLE, title);

        MapFragmentView message = new MapFragmentView();
        message.setArguments(bundle);

        // Replacing within main_container and adding "DETAIL" to the back stack lets Back return
        // to this spot list.
        ft.replace(R.id.main_container, message);
        ft.addToBackStack("DETAIL");
        ft.commit();
        // Runs the transaction now instead of later on the main thread.
        fragmentManager.executePendingTransactions();
    }
}
