/*
 * Builds the login screen: a disclaimer with a privacy link taken from shared preferences, a
 * version label, username and password fields, a privacy checkbox and three buttons. The checkbox
 * sets privacyflag. The login button starts a LoginTask for the LOGIN action only when that flag
 * is true and both fields are non-blank; otherwise it shows one of two alerts from a shared
 * builder. The help button opens a contact URL in the browser, and the back arrow pops the
 * fragment back stack.
 */
package com.melralor.mooestroudla.publicinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.CustomLinkMovementMethod;

import java.util.HashMap;

public class LoginFragment extends FragmentMelralor{

	private static final String SCREEN_NAME = "LOGIN";

	private EditText mUsernameTextView;
	private EditText mPasswordTextView;

	private boolean privacyflag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the inherited field already holds the name when the
		// base class's onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.login_view_normal_p_style1, container, false);

		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Falls back to the literal "emptyUrl" when no privacy URL has been saved.
		String privacy = prefs.getString("urlPrivacy", "emptyUrl");

		TextView privicitytext = (TextView) mainView.findViewById(R.id.privicytext);
		// The login_disclaimer string is a format with one slot for the URL; it is rendered as
		// HTML and made clickable by the movement method set below.
		String result = String.format(getResources().getString(R.string.login_disclaimer), privacy);

		privicitytext.setText(Html.fromHtml(result));

		String moofwdversion = getString(R.string.settings_version_name);

		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup failed, the label shows only the version prefix.
		if (info != null)
			moofwdversion += info.versionName;

		((TextView) mainView.findViewById(R.id.login_version_name)).setText(moofwdversion);

		privicitytext.setMovementMethod(CustomLinkMovementMethod.getInstance(getActivity().getApplicationContext()));

		ImageView goBackBtn = (ImageView) mainView.findViewById(R.id.login_go_back_btn);
		String okLabel = getString(R.string.ok);

		Button mLoginBtn = (Button) mainView.findViewById(R.id.login_btn);

		Button mHowToLoginBtn = (Button) mainView.findViewById(R.id.howtologin_btn);

		mUsernameTextView = (EditText)mainView.findViewById(R.id.username_edit_text);
		mPasswordTextView = (EditText)mainView.findViewById(R.id.password_edit_text);

		CheckBox privacyToggleV14 = (CheckBox) mainView.findViewById(R.id.privacytoggle_v14);

		privacyToggleV14.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// privacyflag starts false, so login is refused until the box is checked.
				privacyflag = isChecked;
			}
		});

		// View.setAlpha, used by onTouch, exists only from API 11, so older devices get no press
		// feedback.
		if(Constants.API > 10){
			mLoginBtn.setOnTouchListener(onTouch);
			mHowToLoginBtn.setOnTouchListener(onTouch);
			goBackBtn.setOnTouchListener(onTouch);
		}

		// One builder serves every alert here; each path sets its message just before show.
		alert = new AlertDialog.Builder(getActivity());
		alert.setPositiveButton(okLabel, null);

		mLoginBtn.setOnClickListener(onClickLogin);
		mHowToLoginBtn.setOnClickListener(onClickHowToLogin);
		goBackBtn.setOnClickListener(goBackToMiniDash);

		return mainView;
	}


	private void doLoginAction(String username, String password){

                // Blank checks use trimmed values, but the untrimmed text is what gets sent.
                if(username.trim().length() > 0 && password.trim().length() > 0){

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("username", username);
                    params.put("password", password);
                    // Language is fixed to Spanish, and the device id, OS version and model go
                    // along with the credentials.
                    params.put("lang", "es");

                    String deviceId = MelralorApp.getUUID(getActivity());
                    String os_version = System.getProperty("os.version");
                    String model = android.os.Build.MODEL;

                    params.put("deviceId", deviceId);
		    params.put("os_version", os_version);
		    params.put("model", model);

                    // Passing true makes LoginTask create the dialog it dismisses when the call
                    // cannot be made.
                    LoginTask loginTask = new LoginTask(getActivity(), true);
                    loginTask.executeTask(Action.LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, params);
                }else {
                    alert.setMessage(getString(R.string.login_alert_user_and_pass));
                    alert.show();
                }
	}

	/**
	 * Requests the help text; on an OK reply LoginTask stores it and shows HowToLoginFragment.
	 */
	private void doHowToLoginAction(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lang", "es");
		LoginTask loginTask = new LoginTask(getActivity(), true);
		loginTask.executeTask(Action.HOW_TO_LOGIN, LoginConstants.AUTH_LOGIN_HELP, params);
	}


	AlertDialog.Builder alert;

	private View.OnClickListener onClickLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
                    if(privacyflag) {
                    	doLoginAction(mUsernameTextView.getText().toString(), mPasswordTextView.getText().toString());
                    }else {
                    	// Without the privacy checkbox, filled fields get the disclaimer reminder
                    	// and blank ones get the missing-credentials alert; e.g. user "ana" with
                    	// password "  " trims to empty and gets the latter.
                    	if( mUsernameTextView.getText() != null && !mUsernameTextView.getText().toString().trim().equals("") &&
                			mPasswordTextView.getText() != null && !mPasswordTextView.getText().toString().trim().equals("")){
                    		alert.setMessage(getString(R.string.login_disclaimer_alert));
                    	}else{
                    		alert.setMessage(getString(R.string.login_alert_user_and_pass));
                    	}
                    	alert.show();
                    }
		}
	};
	
	private View.OnClickListener onClickHowToLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Activity context = getActivity();
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			String url = prefs.getString("urlContactUs", "http://university.example/");
			if (!url.startsWith("https://") && !url.startsWith("http://")){
				url = "http://" + url;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	};

	private View.OnClickListener goBackToMiniDash = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		}
	};

	// Dims the pressed view while it is touched
	private OnTouchListener onTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_DOWN)
				v.setAlpha(0.5f);
			else if(event.getAction() == MotionEvent.ACTION_UP)
				v.setAlpha(1.0f);

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

}
