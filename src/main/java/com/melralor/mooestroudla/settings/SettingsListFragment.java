/*
 * Shows the settings menu as a list of section headers and tappable rows, plus a logout button.
 * loadItems builds SettingsVO rows in which headers are unavailable and carry no target.
 * onItemClick ignores unavailable rows and dispatches each available row by its TARGET. A row
 * either replaces the main container with a child settings fragment on the back stack, opens the
 * privacy URL in a browser, or starts HomeActivity for profile selection with request code 200.
 * Logout asks for confirmation, deregisters, resets the shared preference file and finishes the
 * host activity with result 100.
 */
package com.melralor.mooestroudla.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.home.HomeActivity;
import com.melralor.mooestroudla.notificationcore.RegisterUser;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroudla.settings.model.SettingsVO;
import com.melralor.mooestroudla.settings.model.SettingsVO.TARGET;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a list of the options for configuration for the app
 */
public class SettingsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener
{
	private static final String SCREEN_NAME = "SETTINGS LIST";
	public enum TYPE
	{
		HEADER, ITEM
	}
	/**
	 * The same list instance is cleared and refilled by loadItems and handed to the adapter.
	 */
	private List<SettingsVO> mItems = new ArrayList<>();
	/**
	 * Kept as a field so onItemClick can read rows through the adapter by position.
	 */
	private SettingsAdapter mAdapter;

	/**
	 * Tapping the logout button only shows the confirmation dialog. Nothing is reset until the
	 * positive button is pressed.
	 */
	private View.OnClickListener logout = new View.OnClickListener()
	{
		@Override public void onClick(View v) { showAlertLogout(getString(R.string.settings_logout_alert));}
	};

	/**
	 * Dims the touched view to half opacity on press and restores full opacity on release.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View button, MotionEvent motionEvent)
		{
			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				button.setAlpha(0.5f);
			}
			else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
			{
				button.setAlpha(1.0f);
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs after the alpha change.
			return false;
		}
	};

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.settings_view_normal_p_style1, container, false);
		// Set the actionbar title
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_title_text_view);

		Button logoutButton = (Button) rootView.findViewById(R.id.settings_logout_button);
		logoutButton.setOnClickListener(logout);


		mItems = loadItems();
		mAdapter = new SettingsAdapter(getActivity(), mItems);

		ListView lv = (ListView) rootView.findViewById(R.id.settings_list);
		lv.setAdapter(mAdapter);
		// The fragment itself handles row taps through onItemClick.
		lv.setOnItemClickListener(this);

		return rootView;
	}

	private List<SettingsVO> loadItems()
	{
		// Clearing first keeps repeated view creation from adding every row twice.
		mItems.clear();

		SettingsVO configurationHeader = new SettingsVO();
		configurationHeader.setName(getString(R.string.settings_configuration));
		// Headers are unavailable and get no target. onItemClick relies on this flag to skip them
		// before it switches on the target.
		configurationHeader.setAvailable(false);
		configurationHeader.setHeader(true);
		mItems.add(configurationHeader);


		SettingsVO performance = new SettingsVO();
		performance.setName(getString(R.string.settings_performance));
		performance.setAvailable(true);
		performance.setHeader(false);
		performance.setTarget(TARGET.PERFORMANCE);
		mItems.add(performance);

		SettingsVO notifications = new SettingsVO();
		notifications.setName(getString(R.string.settings_notifications));
		notifications.setAvailable(true);
		notifications.setHeader(false);
		notifications.setTarget(TARGET.NOTIFICATIONS);
		mItems.add(notifications);

		SettingsVO informationHeader = new SettingsVO();
		informationHeader.setName(getString(R.string.settings_information));
		informationHeader.setAvailable(false);
		informationHeader.setHeader(true);
		mItems.add(informationHeader);


		SettingsVO aboutUs = new SettingsVO();
		aboutUs.setName(getString(R.string.settings_about_us));
		aboutUs.setAvailable(true);
		aboutUs.setHeader(false);
		aboutUs.setTarget(TARGET.ABOUT_US);
		mItems.add(aboutUs);

		SettingsVO help = new SettingsVO();
		help.setName(getString(R.string.settings_help));
		help.setAvailable(true);
		help.setHeader(false);
		help.setTarget(TARGET.HELP);
		mItems.add(help);

		SettingsVO privacy = new SettingsVO();
		privacy.setName(getString(R.string.settings_privacy));
		privacy.setAvailable(true);
		privacy.setHeader(false);
		privacy.setTarget(TARGET.PRIVACY_NOTICE);
		mItems.add(privacy);

		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
		// The flag defaults to false. Without it the list ends with the privacy row, giving 7
		// rows; with it, the profile header and selection row make 9.
		boolean isMultiprofile = settings.getBoolean("isMultiprofile", false);

		if(isMultiprofile)
		{
			SettingsVO profile = new SettingsVO();
			profile.setName(getString(R.string.settings_profile));
			profile.setAvailable(false);
			profile.setHeader(true);
			mItems.add(profile);


			SettingsVO selectProfile = new SettingsVO();
			selectProfile.setName(getString(R.string.settings_select_profile));
			selectProfile.setAvailable(true);
			selectProfile.setHeader(false);
			selectProfile.setTarget(TARGET.SELECT_PROFILE);
			mItems.add(selectProfile);
		}

		return mItems;
	}

	private void notificationSettings()
	{
		// All four navigation methods follow one pattern. They replace the content of
		// main_container and add the change to the back stack under a name, so Back returns to
		// this list. After commit, executePendingTransactions makes the swap happen now instead of
		// on a later main-thread pass.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.main_container, new SettingsNotificationsFragment());
		fragmentTransaction.addToBackStack("CONFIG");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	private void performanceSettings()
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.main_container, new SettingPerformanceFragment());
		fragmentTransaction.addToBackStack("PERFORMANCE");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	private void aboutUsSettings()
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.main_container, new SettingsAboutUsFragment());
		fragmentTransaction.addToBackStack("ABOUT");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	private void helpSettings()
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.main_container, new SettingsHelpFragment());
		fragmentTransaction.addToBackStack("HELP");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}


	private void privacyNoticeSettings()
	{
		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
		// This default is used when no privacy URL is stored.
		String noticePrivacy = settings.getString("urlPrivacy", "http://campus.example/");

		if (!noticePrivacy.startsWith("https://") && !noticePrivacy.startsWith("http://"))
		{
			noticePrivacy = "http://" + noticePrivacy;
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(noticePrivacy));
		startActivity(browserIntent);

	}

	/**
	 * Show alert logout
	 * @param message the message to show
	 */
	private void showAlertLogout(String message)
	{
		AlertDialog.Builder alertDialog= new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(message);
		// A null listener makes the No button just close the dialog.
		alertDialog.setNegativeButton(getString(R.string.btn_no), null);
		alertDialog.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{

				SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);

				// Set sharedPreferences
				SharedPreferences.Editor editor = settings.edit();

				// The push registration and the in-memory notification model are dropped first;
				// then the preference file is rewritten.
				RegisterUser.deregisterUser();
				NotificationCoreModel.getInstance().removeModel();

				// Keys are overwritten rather than removed. Login flags become false, the list
				// size becomes "20", and account fields get fixed placeholder strings or empty
				// text, so later reads find these values instead of their own defaults.
				editor.putBoolean("login", false);
				editor.putBoolean("isMultiprofile", false);
				editor.putBoolean("isRegister", false);

				editor.putString("numMaxList", "20");

				editor.putString("roleId", "minidash");
				editor.putString("name", "");
				editor.putString("userToken", "NOMOODLE");
				editor.putString("userId", "minidash");
				editor.putString("userNC", "minidash");
				editor.putString("profile", "minidash");
				editor.putString("username", "");
				editor.putString("password", "");
				editor.putBoolean("isPopupShown", false);
				// dailyLogin is set to the current time, while dateSyncNotifications below is set
				// to epoch zero.
				editor.putLong("dailyLogin", new Date().getTime());

				editor.putString("period", "");
				editor.putString("fullYearPeriod", "");
				editor.putString("email", "");
				editor.putString("year", "");
				editor.putLong("dateSyncNotifications", new Date(0).getTime());

				// commit writes synchronously, so the reset values are stored before the host
				// activity finishes.
				editor.commit();

				Intent result = new Intent();
				// Result 100 with an empty intent goes back to whatever started the host activity,
				// and then that activity closes.
				getActivity().setResult(100, result);
				getActivity().finish();

			}
		});

		alertDialog.show();
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions map directly to mItems, since the adapter wraps that list in the same order.
		SettingsVO vo = mAdapter.getItem(position);

		// Header rows fail this check. Without it, switching on their null target would throw a
		// NullPointerException.
		if (vo.isAvailable())
		{
			switch (vo.getTarget())
			{
				case PERFORMANCE:
					performanceSettings();
					break;

				case NOTIFICATIONS:
					notificationSettings();
					break;

				case ABOUT_US:
					aboutUsSettings();
					break;

				case HELP:
					helpSettings();
					break;

				case PRIVACY_NOTICE:
					privacyNoticeSettings();
					break;

				case SELECT_PROFILE:
				{
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					intent.putExtra("loadDashboard", false);
					intent.putExtra("changeProfile", true);
					// Uses request code 200. onActivityResult below acts only when the returned
					// result code equals the request code.
					startActivityForResult(intent, 200);
					break;
				}
			}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The restart runs only when the result code equals the request code, for example result
		// 200 for request 200 from the profile screen. Any other result, including a cancel,
		// leaves this screen as it is.
		if (requestCode == resultCode)
		{
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			// The host activity is finished, then HomeActivity is started with
			// FLAG_ACTIVITY_CLEAR_TOP. If a HomeActivity is already in the task, the activities
			// above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().finish();
			startActivity(intent);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		// The screen name is set before super.onCreate, so it is in place while the base onCreate
		// runs.
		screenName = SCREEN_NAME;

		super.onCreate(savedInstanceState);
	}
}
