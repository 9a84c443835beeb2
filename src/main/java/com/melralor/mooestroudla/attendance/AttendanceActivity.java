/*
 * Reads type and the optional tabs flag from the extras map and fills main_container to match. A
 * student gets one AttendanceStudentFragment. A professor gets the students fragment alone, or,
 * with tabs, action-bar tabs whose listener swaps between the students and sessions fragments,
 * both built up front from the same arguments. Any other type adds nothing. removeModel clears the
 * five attendance models.
 */
package com.melralor.mooestroudla.attendance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students_Detail;

import java.util.HashMap;

/**
 * Attendance of a course. A student sees the own attendance; a professor sees, in two tabs, the
 * course's students with their attendance and the course's class sessions.
 * All options travel in one serializable map under "com.melralor.udla.content": type, key (the
 * course id), course and tabs.
 */
public class AttendanceActivity extends FragmentActivityMelralor implements ActionBar.TabListener {

	/**
	 * Static, pointing at the most recently created instance.
	 */
	public static Context context;

	/**
	 * Static, and reassigned by each onCreate that has extras.
	 */
	public static ActionBar mActionBar;

	private AttendanceConstants.TYPE type;

	private AttendanceProfessorStudentsFragment attendanceProfessorStudentsFragment;

	private AttendanceProfessorSessionFragment attendanceProfessorSessionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		context = this;

		Bundle args = getIntent().getExtras();

		if(args != null) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.udla.content");

			this.type = (AttendanceConstants.TYPE) map.get("type");

			// tabs defaults to false when the key is absent; when present, it must hold a Boolean.
			boolean showTabs = map.containsKey("tabs") && (Boolean) map.get("tabs");

			mActionBar = getSupportActionBar();

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			Fragment fragment;

			switch (this.type) {

			case STUDENT_DASH:
				// After recreation the fragment manager restores the student fragment itself, so
				// it is added only on a fresh start.
				if(savedInstanceState == null) {
					fragment = new AttendanceStudentFragment();
					// The fragment gets the whole extras Bundle, so it reads the same map under
					// "com.melralor.udla.content".
					fragment.setArguments(args);
					fragmentTransaction.add(R.id.main_container, fragment);
					fragmentTransaction.commit();
					fragmentManager.executePendingTransactions();
				}
				break;

			// Both professor fragments are created once and kept, so switching tabs reuses them.
			case PROFESSOR_DASH:
				this.attendanceProfessorStudentsFragment = new AttendanceProfessorStudentsFragment();
				this.attendanceProfessorStudentsFragment.setArguments(args);

				this.attendanceProfessorSessionFragment = new AttendanceProfessorSessionFragment();
				this.attendanceProfessorSessionFragment.setArguments(args);

				// With tabs, selecting the first tab shows the students.
				if(!showTabs) {
					fragmentTransaction.replace(R.id.main_container, attendanceProfessorStudentsFragment);
					// Without tabs, the students list is the only view, and it is committed
					// without executePendingTransactions.
					fragmentTransaction.commit();
				} else {
					// Tab mode is set before the tabs are added. In onTabSelected, the tags, not
					// the labels, decide which fragment shows.
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

					ActionBar.Tab tabStudents = mActionBar
							.newTab()
							.setText(getString(R.string.att_tab_students))
							.setTag(AttendanceConstants.TAB_STUDENTS)
							.setTabListener(this);

					ActionBar.Tab tabSessions = mActionBar
							.newTab()
							.setText(getString(R.string.att_tab_sessions))
							.setTag(AttendanceConstants.TAB_SESSIONS)
							.setTabListener(this);

					mActionBar.addTab(tabStudents);
					mActionBar.addTab(tabSessions);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void addToRemove() {
		// Registers the class only once, however often the activity is created.
		if(!activities.contains(getClass()))
			activities.add(getClass());
	}

	@Override
	public void removeModel() {
		// Clears every attendance model, for students and professors alike, whatever type was
		// shown.
		AttendanceModel.getInstance().removeModel();
		AttendanceModel_Professor_Session.getInstance().removeModel();
		AttendanceModel_Professor_Session_Detail.getInstance().removeModel();
		AttendanceModel_Professor_Students.getInstance().removeModel();
		AttendanceModel_Professor_Students_Detail.getInstance().removeModel();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Ignores tab events when the professor fragments were never built, as happens for
		// STUDENT_DASH.
		if(attendanceProfessorStudentsFragment == null || attendanceProfessorSessionFragment == null)
			return;

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Leaving a tab also leaves any detail opened from it.
		if(fragmentManager.getBackStackEntryCount() > 0)
			fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Builds a fresh transaction and commits it here; the ft passed in by the action bar is
		// left untouched.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Any tag other than TAB_SESSIONS, including null, shows the students.
		if(AttendanceConstants.TAB_SESSIONS.equals(tab.getTag())) {
			fragmentTransaction.replace(R.id.main_container, attendanceProfessorSessionFragment);
		} else {
			fragmentTransaction.replace(R.id.main_container, attendanceProfessorStudentsFragment);
		}
		// The same fragment instances are reused, so each tab keeps the arguments it got in
		// onCreate.
		fragmentTransaction.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }
}
