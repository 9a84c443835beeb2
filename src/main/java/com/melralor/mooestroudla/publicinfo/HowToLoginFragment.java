/*
 * Shows the help text held in MelralorApp's how-to-login object as HTML in a WebView, loaded once
 * when the view is created.
 */
package com.melralor.mooestroudla.publicinfo;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;

public class HowToLoginFragment extends DialogFragment {

	WebView mHowToLoginTextView;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View mainView = inflater.inflate(R.layout.howtologin_view_normal_p_style1, container, false);

		mHowToLoginTextView = (WebView)mainView.findViewById(R.id.howtologin_text_view);

		// LoginTask stores this text before adding the fragment, so it must be set before
		// onCreateView runs.
		String info = MelralorApp.getHowtologinvo().getInformation();

		mHowToLoginTextView.getSettings().setDefaultTextEncodingName("utf-8");
		// A null base URL with UTF-8 lets the raw HTML string render with its non-ASCII
		// characters.
		mHowToLoginTextView.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);

		return mainView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MelralorApp.getInstance().sendTracker(getActivity(), "HOW TO LOGIN");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Forwarded so the WebView pauses and resumes with the fragment.
		mHowToLoginTextView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mHowToLoginTextView.onResume();
	}
}
