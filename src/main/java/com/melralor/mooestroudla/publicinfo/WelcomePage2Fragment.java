/*
 * Shows the second and last wizard page. Its finish button opens PublicInfoActivity and records
 * firstTime as true in the package-named SharedPreferences. Unlike the other pages it extends the
 * plain support Fragment, so it sets no screen name.
 */
package com.melralor.mooestroudla.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;

public class WelcomePage2Fragment extends Fragment {


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.welcome_wizard2_normal_p_style1, container, false);
		Button buttonFinish = (Button) rootView.findViewById(R.id.welcome2_next);
        buttonFinish.setOnClickListener(onClickListener);


        if(Constants.API >= 11){
            buttonFinish.setOnTouchListener(onTouch);
        }

        return rootView;

	}


    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
                // The activity is started before the preference is written. commit blocks until
                // the value is stored, so the flag is persisted even if the app closes right
                // after.
                Intent intent = new Intent(getActivity(), PublicInfoActivity.class);
                startActivity(intent);

                SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("firstTime", true);
                editor.commit();
        }
    };


    private OnTouchListener onTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Same press dimming as the first page: half alpha on down, full alpha on up, and
            // false so the click still goes through.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                view.setAlpha(0.5f);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                view.setAlpha(1.0f);
            }
            return false;
        }
    };

}
