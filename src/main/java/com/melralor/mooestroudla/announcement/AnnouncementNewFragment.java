/*
 * Builds the screen for writing a new announcement. It reads an optional type and course from the
 * fragment arguments, shows the course name and code, and creates a progress dialog and an alert
 * builder held in static fields. The send menu item hides the keyboard and runs createAnn.
 * createAnn checks the two fields, adds them to request parameters drawn from shared preferences
 * and the course, and hands them to AnnouncementTask. The task later shows and dismisses those
 * same static dialogs, so onCreateView must have run before a send.
 */
package com.melralor.mooestroudla.announcement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;

public class AnnouncementNewFragment extends FragmentMelralor {

	private View view;

	private EditText mAnnTitle;
	private EditText mAnnDetail;
	private static final String SCREEN_NAME = "ANNOUNCEMENT NEW";
	/**
	 * Static so that AnnouncementTask can show it when a request starts and dismiss it when a
	 * reply or error arrives; each onCreateView replaces it with a dialog bound to the current
	 * activity.
	 */
	public static ProgressDialog mProgressDialog;
	public static AlertDialog.Builder alert;
	/**
	 * Stays null when there are no arguments or no type; createAnn uses that null to choose the
	 * course action over the dashboard one.
	 */
	private AnnouncementConstants.TYPE type;
	private CourseVO courseSelected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ann_new_view_normal_p_style1, container, false);

		AppCompatActivity mActivity = (AppCompatActivity) getActivity();
		ActionBar actionBar = mActivity.getSupportActionBar();
		actionBar.setTitle(R.string.ann_new_title_text_view);
		actionBar.setSubtitle(null);

		TextView courseNameTextView = (TextView) view.findViewById(R.id.ann_course_text_view);
		TextView codeTextView = (TextView) view.findViewById(R.id.ann_code_text_view);

		mAnnTitle = (EditText) view.findViewById(R.id.ann_new_title_edit_text);
		mAnnDetail = (EditText) view.findViewById(R.id.ann_new_detail_edit_text);

		final Bundle bundle = getArguments();
		if(null != bundle)
		{
			type = (AnnouncementConstants.TYPE) bundle.get("type");

			// Without a "course" key the course labels keep their layout text and getParameters
			// adds no course fields.
			if (bundle.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get("course");
				courseNameTextView.setText(courseSelected.getCourseName());
				codeTextView.setText(courseSelected.getDisplayCode());
			}
		}

		String alertButtonText = getString(R.string.ok);
		String mProgressMessage = getString(R.string.sending);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(mProgressMessage);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		alert = new AlertDialog.Builder(getActivity());
		// A null listener means OK only closes the dialog, and setCancelable(false) leaves that
		// button as the only way to close it.
		alert.setPositiveButton(alertButtonText, null);
		alert.setCancelable(false);

		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_announcement, menu);

		// The shared announcement menu also carries a new-announcement item, which is removed
		// here, leaving send as this screen's action.
		menu.removeItem(R.id.menu_ann_new);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_ann_send)
		{
			((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

			createAnn();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void createAnn() {
		String title	= mAnnTitle.getText().toString().trim();
		// Only the title is trimmed, so a description made only of spaces passes the emptiness
		// checks below.
		String desc		= mAnnDetail.getText().toString();

		// Both empty gives the both-empty error; a title with an empty description gives the
		// detail error; an empty title with a description gives the title error; for example,
		// title "Exam" and detail "Room 3" reach the send branch.
		if(title.length() <= 0 && desc.length() <= 0)
		{
			showAlert(getString(R.string.ann_error_empty_both));
		}
		else if(title.length() > 0)
		{
			if(desc.length() <= 0)
				showAlert(getString(R.string.ann_error_empty_detail));
			else
			{
				HashMap<String, Object> params = getParameters();
				params.put("subject", title);
				params.put("description", desc);

				AnnouncementTask mTask = new AnnouncementTask(getActivity());
				mTask.setFragment(this);
				// A null type sends NEW_ANN_COURSE and any type sends NEW_ANN_DASH; both use the
				// same endpoint and differ only in how AnnouncementTask handles success.
				if (null == type)
					mTask.executeTask(Action.NEW_ANN_COURSE, "annNewClientV2", params);
				else
					mTask.executeTask(Action.NEW_ANN_DASH, "annNewClientV2", params);
			}
		}
		else
		{
			showAlert(getString(R.string.ann_error_empty_title));
		}
	}

	/**
	 * Reuses the static builder, so onCreateView must have run; each call creates and shows a new
	 * dialog with the given message.
	 */
	public void showAlert(String message) {
		alert.setMessage(message);
		alert.show();
	}

	private HashMap<String,Object> getParameters() {
		HashMap<String,Object> params = new HashMap<String, Object>();

		// Session values come from the private preferences file named after the package; a missing
		// key stores null in the map rather than leaving the key out.
		SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		params.put("lang", "es");
		params.put("roleId", mSharedPreferences.getString("profile", null));
		params.put("userId", mSharedPreferences.getString("userId", null));
		params.put("userToken", mSharedPreferences.getString("userToken", null));

		if (null != courseSelected) {

			// A Moodle id of "0" gives source MOOCOM and any other value gives MOODLE; the id must
			// be non-null here.
			if (courseSelected.getCourseIdMoodle().equals("0"))
				params.put("source", "MOOCOM");
			else
				params.put("source", "MOODLE");

			params.put("courseIdWS", courseSelected.getCourseIdWS());
			params.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
			params.put("courseIdMelralor", courseSelected.getCourseShortName());
			params.put("courseName", courseSelected.getCourseName());
			params.put("period", mSharedPreferences.getString("period", null));
			params.put("periodYear", mSharedPreferences.getString("fullYearPeriod", null));
			params.put("educMethod", courseSelected.getEducCode());
			params.put("courseIdNrc", courseSelected.getNrc());

		}
		
		return params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before delegating, so the value is already set when the superclass onCreate
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

}
