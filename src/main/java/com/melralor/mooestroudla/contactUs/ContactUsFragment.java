/*
 * Shows the cached contact-us HTML, read from ContactUsModel under KEY_MODEL, in a WebView and
 * sets the host's action bar title.
 */
package com.melralor.mooestroudla.contactUs;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.contactUs.model.ContactUsModel;

public class ContactUsFragment extends FragmentMelralor
{
	private static final String SCREEN_NAME = "CONTACT US";
	WebView mAnnDetail;
	public static ActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view;

		view = inflater.inflate(R.layout.contactus_view_normal_p_style1, container, false);

		// The cast needs an AppCompatActivity host; the bar is also kept in a static field.
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.contactUs_title);

		mAnnDetail = (WebView) view.findViewById(R.id.contactus_detail);

		String contentUs = ContactUsModel.getInstance().getContactUs(ContactUsConstants.KEY_MODEL);

		mAnnDetail.getSettings().setDefaultTextEncodingName("utf-8");
		// Content is passed as a string with a null base URL, declared UTF-8 to match the default
		// encoding set above.
		mAnnDetail.loadDataWithBaseURL(null, contentUs, "text/html", "utf-8", null);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the value is in place when the base class's onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Forwards the lifecycle to the WebView, which exists only once onCreateView has run.
		mAnnDetail.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mAnnDetail.onPause();
	}
}
