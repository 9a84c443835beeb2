/*
 * Shows the public dashboard: it inflates a layout, hides the action bar and wires image buttons
 * and a survey row to click listeners. Those listeners swap in the login fragment, open configured
 * web addresses in a browser, start the social or survey activities, or dial a contact number. The
 * contact path runs in two steps: the click asks for CALL_PHONE when it is not held, and
 * onRequestPermissionsResult with request code 1 finishes the dial once the permission is granted
 * and a network is active. On API levels above 10 a shared touch listener dims buttons while they
 * are pressed.
 */
package com.melralor.mooestroudla.publicinfo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.home.HomeTask;
import com.melralor.mooestroudla.newsurvey.NewSurveyActivity;
import com.melralor.mooestroudla.newsurvey.SurveyConstants;
import com.melralor.mooestroudla.social.SocialActivity;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;

/**
 * Public application home
 */
public class MiniDashFragment extends FragmentMelralor {
    /** Screen name of this fragment */
	private static final String	SCREEN_NAME = "PUBLIC DASHBOARD";

    /** Initialize view */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.mini_dash_view, container, false);
        // The cast assumes the host is an AppCompatActivity. The action bar is hidden with the
        // animation turned off, so the dashboard appears without a transition.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(false);
        actionBar.hide();
        Button loginBtn = (Button) rootView.findViewById(R.id.minidash_login_img);
        ImageView portalBtn = (ImageView) rootView.findViewById(R.id.minidash_portal_img);
        ImageView newsBtn   = (ImageView) rootView.findViewById(R.id.minidash_news_img);
        ImageView socialBtn = (ImageView) rootView.findViewById(R.id.minidash_social_img);
        ImageView contactBtn = (ImageView) rootView.findViewById(R.id.minidash_contact_img);
        LinearLayout surveyLayout = (LinearLayout) rootView.findViewById(R.id.newSurvey);

        loginBtn.setOnClickListener(loadLogin);
        portalBtn.setOnClickListener(loadPortal);
        newsBtn.setOnClickListener(loadNews);
        socialBtn.setOnClickListener(loadSocial);
        contactBtn.setOnClickListener(loadContact);
        surveyLayout.setOnClickListener(loadSurvey);

        // The touch dimming relies on View.setAlpha, which needs API 11, so the listener is
        // attached only when Constants.API is above 10. The survey row never gets it.
        if(Constants.API > 10){
            loginBtn.setOnTouchListener(onTouch);
            portalBtn.setOnTouchListener(onTouch);
            newsBtn.setOnTouchListener(onTouch);
            socialBtn.setOnTouchListener(onTouch);
            contactBtn.setOnTouchListener(onTouch);
        }



        return rootView;
    }



    /** Sets the screen name before the base fragment is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        this.screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
    }

    /**
     * Completes the request started by loadContact; code 1 matches the code passed to
     * requestPermissions there. Only the first grant result is checked because exactly one
     * permission is requested. An empty array, as for a cancelled request, or a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService( getActivity().CONNECTIVITY_SERVICE );
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    // The dialer starts only when a network is active or connecting. Otherwise a
                    // non-cancelable dialog with a single OK button shows the network error
                    // message.
                    if (activeNetInfo != null &&  activeNetInfo.isConnectedOrConnecting()) {

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:555000000"));
                        startActivity(intent);

                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setPositiveButton(
                                getString(R.string.ok), null);
                        dialog.setCancelable(false);
                        dialog.setMessage(getString(R.string.networkError));
                        dialog.show();
                    }

                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE);
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CALL_PHONE);
                }

                break;

        }
    }

    private OnClickListener loadSurvey = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent loadPublicSurvey = new Intent(getActivity(), NewSurveyActivity.class);
            HashMap<String, Object> typeSurvey = new HashMap<String, Object>();

            // The survey activity receives a map under the extra name com.melralor.udla.content,
            // with type SURVEY_GENERAL and key public. HashMap is Serializable, so putExtra stores
            // it as a serializable extra.
            typeSurvey.put("type", SurveyConstants.TYPE.SURVEY_GENERAL);
            typeSurvey.put("key", "public");
            loadPublicSurvey.putExtra("com.melralor.udla.content", typeSurvey);
            startActivity(loadPublicSurvey);
        }
    };
    /** Click listener load login fragment */
    private OnClickListener loadLogin = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replaces whatever sits in main_container with a new LoginFragment and records the
            // step on the back stack, so Back returns to this dashboard.
            // executePendingTransactions makes the swap run right away instead of on a later pass.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment signinFragment = new LoginFragment();
            ft.replace(R.id.main_container, signinFragment);
            ft.addToBackStack(null);
            ft.commit();
            fm.executePendingTransactions();
        }
    };

    /** Click listener load portal */
    private OnClickListener loadPortal = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("urlUdla", "emptyUrl");

            if(!url.equalsIgnoreCase("emptyUrl")){
                if(!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

            }
            else{
                // With no address, the notConnectionError toast is shown through the app-wide
                // Constants.CONTEXT rather than the activity.
                Toast.makeText(Constants.CONTEXT, getString(R.string.notConnectionError), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** Click listener loads the social screen */
    private OnClickListener loadSocial = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The social screen is always opened with its key extra set to noKey.
            Intent loadSocial = new Intent(getActivity(), SocialActivity.class);
            loadSocial.putExtra("key", "noKey");
            startActivity(loadSocial);
        }
    };

    /** Click listener loads the contact screen */
    private OnClickListener loadContact = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without CALL_PHONE, the fragment's own requestPermissions is used, so the answer
            // arrives in this fragment's onRequestPermissionsResult with code 1. When the
            // permission is already held, the dialer starts at once through startActivityForResult
            // with that same code.
            if (ActivityCompat.checkSelfPermission(MiniDashFragment.this.getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions( new String[]{android.Manifest.permission.CALL_PHONE}, 1);
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:555000000"));
                startActivityForResult(intent,1);
            }
            }
    };

    /** Click listener load news */
    private OnClickListener loadNews = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("urlNews", "emptyUrl");

            if(!url.equalsIgnoreCase("emptyUrl")){
                if(!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

            }
            else{
                Toast.makeText(Constants.CONTEXT, getString(R.string.notConnectionError), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** Dims a view while it is pressed */
    private OnTouchListener onTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Half alpha on press and full alpha on release. Returning false leaves the event
            // unconsumed, so the view's click listener still fires.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                view.setAlpha(0.5f);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                view.setAlpha(1.0f);
            }
            return false;
        }
    };

    /** Request the welcome popup list */
    private void executeTask(){

        // Builds the request parameters with a fixed userId, then has HomeTask run GET_POPUP_LIST
        // under the key WELCOME_POPUP with the name GetPopUplistClient.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", "12345678K");

        HomeTask homeTask = new HomeTask(getActivity());
        homeTask.setKey("WELCOME_POPUP");
        homeTask.executeTask(Action.GET_POPUP_LIST, "GetPopUplistClient", map);
                    }
}
