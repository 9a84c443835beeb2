/*
 * Hosts the grades screens: it reads options from the launching intent, can add two action-bar
 * tabs, and places the first fragment in the main container according to the TYPE value. For a
 * student course it shows a single GradesListFragment. For a professor course it builds the
 * concept and student list fragments up front and swaps between them as tabs are selected. The
 * context and action bar sit in static fields, reachable without an instance, and removeModel
 * clears the cached data of four grade models.
 */
package com.melralor.mooestroudla.grades;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.grades.model.GradesActivityModel;
import com.melralor.mooestroudla.grades.model.GradesModel;
import com.melralor.mooestroudla.grades.model.GradesProfessorActivitiesModel;
import com.melralor.mooestroudla.grades.model.GradesProfessorStudentsModel;
import com.melralor.mooestroudla.notificationcore.NotificationCore;

import java.util.HashMap;

public class GradesActivity extends FragmentActivityMelralor implements ActionBar.TabListener {

	public static Context context;

	public static ActionBar mActionBar;

	private String key;

	private GradesConstants.TYPE type;

	private CourseVO course;

	private GradesConceptListFragment gradesConceptListFragment;

	private GradesStudentsListFragment gradesStudentsListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		context = this;

		// All options travel in one serializable map under "com.melralor.udla.content". "tabs" and
		// "type" must be present, or unboxing and the switch fail.
		Bundle args = getIntent().getExtras();

		if(args != null) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.udla.content");

			if(map.containsKey("key"))
				this.key = (String) map.get("key");

			if(map.containsKey("type"))
				this.type = (GradesConstants.TYPE) map.get("type");

			if(map.containsKey("course"))
				this.course = (CourseVO) map.get("course");

			boolean showTabs = (Boolean) map.get("tabs");

			mActionBar = getSupportActionBar();
			
			if(showTabs) {

				mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

				ActionBar.Tab tabActivities = mActionBar
						.newTab()
						.setText(getString(R.string.grades_tab_activities))
						.setTag(GradesConstants.TAB_ACTIVITIES)
						.setTabListener(this);

				ActionBar.Tab tabStudent = mActionBar
						.newTab()
						.setText(getString(R.string.grades_tab_students))
						.setTag(GradesConstants.TAB_STUDENT)
						.setTabListener(this);

				// Adding the first tab selects it and calls onTabSelected right away. The
				// fragments are still null at that point, so the null check there skips the swap
				// and the switch below shows the first screen.
				mActionBar.addTab(tabActivities);
				mActionBar.addTab(tabStudent);
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putSerializable("key", this.key);
			bundle.putSerializable("type", this.type);
			bundle.putSerializable("course", this.course);

			// Runs on every creation, including recreation after a configuration change.
			NotificationCore.markRead("grd", null, null);

			GradesListFragment fragment;

			switch (this.type) {

			case STUDENT_COURSE:
				// After recreation the fragment manager restores the existing fragment, so adding
				// it again would put a second copy in the container.
				if(savedInstanceState == null) {
					fragment = new GradesListFragment();
					// The fragment gets the activity's own extras, so it reads the same content
					// map.
					fragment.setArguments(args);
					fragmentTransaction.add(R.id.main_container, fragment);
					fragmentTransaction.commit();
					// Runs the commit at once rather than on a later pass of the main loop.
					fragmentManager.executePendingTransactions();
				}
				break;

			case PROFESSOR_COURSE:
				this.gradesConceptListFragment = new GradesConceptListFragment();
				this.gradesConceptListFragment.setArguments(args);
			
				this.gradesStudentsListFragment = new GradesStudentsListFragment();
				this.gradesStudentsListFragment.setArguments(args);

				// Uses replace rather than add, so a fragment restored into the container is
				// swapped out instead of having this one stacked over it.
				fragmentTransaction.replace(R.id.main_container, gradesConceptListFragment);
				fragmentTransaction.commit();	
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_grades, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_grades_web:

			String defaultUrl = "http://campus.example/";

			String PACKAGE_NAME = getPackageName();
			SharedPreferences preferences = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);

			String url = preferences.getString("urlGrades", defaultUrl);
			if(!url.startsWith("https://") && !url.startsWith("http://")){
				url = "http://" + url;
			}
			Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(openUrlIntent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void addToRemove() {
		// Registers this class in the inherited activities list; the contains check keeps it from
		// being added twice.
		if(!activities.contains(getClass()))
			activities.add(getClass());
	}

	@Override
	public void removeModel() {
		// Delegates to removeModel on each of the four grade model singletons.
		GradesModel.getInstance().removeModel();
		GradesProfessorActivitiesModel.getInstance().removeModel();
		GradesProfessorStudentsModel.getInstance().removeModel();
		GradesActivityModel.getInstance().removeModel();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { } 

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		if(gradesConceptListFragment != null || gradesStudentsListFragment != null) {
			// The activities tab tag selects the concept list; any other tag selects the student
			// list.
			if(tab.getTag().equals(GradesConstants.TAB_ACTIVITIES)) {
				fragmentTransaction.replace(R.id.main_container, gradesConceptListFragment);
				fragmentTransaction.commit();
			} else {	
				fragmentTransaction.replace(R.id.main_container, gradesStudentsListFragment);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }
}
