/*
 * Builds one page of the welcome pager, chosen by the PAGE number that create stores in its
 * arguments. Page 0 shows the first title and description, keeps the login button invisible and
 * removes the icon row. Page 1 shows the second texts, the login button and the icons. The login
 * button starts PublicInfoActivity and stores firstTime as true.
 */
package com.melralor.mooestroudla.publicinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;

public class WelcomeFragment extends FragmentMelralor {
    @SuppressWarnings("unused")
    private final String SCREEN_NAME = "WELCOME";

    private int              mPagerNumber;
    private TextView         mTitle;
    private TextView         mDescription;
    private TextView         mDescription2;
    private ImageView        mWelcomeDescLogo;
    private Button           mGoToLogin;
    private View             mSeparator;
    private LinearLayout     mIconsView;

    RelativeLayout mRelative;
    LinearLayout   mLinear;
    LinearLayout   mLinearICon;




    /**
     * Factory used by SlidePagerAdapter. The page number goes into the arguments Bundle because
     * the framework keeps arguments when it recreates a fragment, while constructor parameters are
     * lost.
     */
    public static WelcomeFragment create(int pagerNumber) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("PAGE", pagerNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /** Sets the screen name and reads the page number from the arguments */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be built through create, since the Bundle read here is
        // the one create attaches.
        mPagerNumber = getArguments().getInt("PAGE");


    }
    View view;

    /** Set layout to screen */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen size in inches comes from pixel counts divided by physical dpi. For example, 1080
        // by 1920 pixels at 420 dpi on both axes gives about 2.57 by 4.57 inches, and a diagonal
        // of sqrt(2.57² + 4.57²) ≈ 5.24.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels  = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        double wi        = (double)widthPixels / (double)dm.xdpi;
        double hi        = (double)heightPixels / (double)dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));

        // Inflated with attachToRoot false because the pager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_welcome, container, false);
        mTitle = (TextView) view.findViewById(R.id.welcome_title);
        mDescription = (TextView) view.findViewById(R.id.welcome_description);
        mGoToLogin = (Button) view.findViewById(R.id.minidash_login_btn);
        mGoToLogin.setOnClickListener(onClickListener);

        mIconsView = (LinearLayout) view.findViewById(R.id.icons_view);

        // setResources needs mTitle, mDescription, mGoToLogin and mIconsView already looked up, so
        // it runs last.
        setResources();

        return view;
    }

    /** Set the welcome content from resources file */
    private void setResources(){
        int pivot;
        // Any page number other than 0 or 1 leaves the layout's own texts and visibility.
        // INVISIBLE keeps the button's space so the page does not shift, while GONE drops the icon
        // row from the layout entirely.
        if((pivot = mPagerNumber) == 0){
            mTitle.setText(getString(R.string.welcome1_title));
            mDescription.setText(R.string.welcome1_desc);

            mGoToLogin.setVisibility(View.INVISIBLE);
            mIconsView.setVisibility(View.GONE);

        }
        else if(pivot == 1){
            mTitle.setText(getString(R.string.welcome2_title));
            mDescription.setText(R.string.welcome2_desc);

            mGoToLogin.setVisibility(View.VISIBLE);
            mIconsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Starts the dashboard, then writes firstTime as true with a synchronous commit. This
            // fragment does not finish its activity.
            Intent intent = new Intent(getActivity(), PublicInfoActivity.class);
            startActivity(intent);

            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstTime", true);
            editor.commit();
        }
    };

}
