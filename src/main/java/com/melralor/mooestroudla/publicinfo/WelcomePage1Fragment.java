/*
 * Shows the first page of a step-by-step welcome wizard. Its Next button swaps
 * WelcomePage2Fragment into welcome_container and adds the step to the back stack, so Back returns
 * here. On API 11 and above the button is dimmed while pressed.
 */
package com.melralor.mooestroudla.publicinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;

public class WelcomePage1Fragment extends FragmentMelralor {
	private static final String SCREEN_NAME = "WELCOME SCREEN";




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.welcome_wizard_normal_p_style1, container, false);

		Button buttonNext = (Button) rootView.findViewById(R.id.welcome1_next);
		buttonNext.setOnClickListener(onClickListener);

        // API 11 is the first level with View.setAlpha, which the touch listener uses. This
        // matches the Constants.API > 10 check used elsewhere.
        if(Constants.API >= 11){
            buttonNext.setOnTouchListener(onTouch);
        }
		return rootView;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The screen name is assigned before super.onCreate, in the same order MiniDashFragment
		// uses.
		this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
	}


    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
                // executePendingTransactions applies the replacement right away. It requires
                // welcome_container to exist in the hosting activity's layout.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment welcome2 = new WelcomePage2Fragment();
                ft.replace(R.id.welcome_container, welcome2);
                ft.addToBackStack(null);
                ft.commit();
                fm.executePendingTransactions();
        }
    };

    private OnTouchListener onTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false leaves the event unconsumed, so the button's click listener still
            // fires after the dimming.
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
