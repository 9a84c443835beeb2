/*
 * Shows the survey list for the role key given in the fragment arguments, using NewSurveyModel for
 * the data and SurveyTask for server calls. onCreate reads the survey type to pick the screen
 * name. onCreateView stores key, activity and widgets in static fields, binds the adapter to the
 * model's list and starts a fetch. Tapping an unanswered survey opens SurveyDescriptionFragment.
 * Tapping an answered one sends a publish request with empty answers, and the static
 * navigateToResultFragment uses the stored activity to show the result. The public static
 * isVisible and forceToRefresh flags track whether the list is on screen and request a forced
 * reload on the next resume.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.newsurvey.model.NewSurveyModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyResultVO;
import com.melralor.mooestroudla.newsurvey.model.SurveyVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.StyleMelralor;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SurveyListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {
	
	private static final String SCREEN_NAME_GENERAL = "SURVEY LIST";
	private static final String SCREEN_NAME_PROFESSOR = "SURVEY PROFESSOR LIST";
	/**
	 * Filled from the same "key" entry as key; getParameters reads it to choose between public and
	 * logged-in credentials.
	 */
	private static String roleKey;
	
	/**
	 * These public static fields are shared by all instances, so each onCreateView overwrites the
	 * previous instance's values.
	 */
	public static SurveyListAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	public static ProgressDialog mProgressDialog;
	public static boolean isVisible = false;
	public static boolean forceToRefresh;
	public static NewSurveyActivity activity;
	public static String key;
	
	private SurveyConstants.TYPE type;
	private List<SurveyVO> mItems;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.survey_list_normal_p_style1, container ,false);
		v.setBackgroundColor(getResources().getColor(android.R.color.white));
		type = SurveyConstants.TYPE.SURVEY_GENERAL;
		Bundle bundle;
		activity = (NewSurveyActivity) getActivity();

		bundle = getArguments();

		// The content map under "com.melralor.udla.content" is expected to hold a String "key" and
		// a SurveyConstants.TYPE "type".
		if (null != bundle) {
			HashMap<String, Object> content = (HashMap<String, Object>) bundle.get("com.melralor.udla.content");
			key = (String) content.get("key");
			type = (SurveyConstants.TYPE)content.get("type");
			roleKey = (String) content.get("key");
		}

		activity.setTitle(getString(R.string.survey_title_text_view));

		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.survey_container, this);

		mEmptyList = (TextView) v.findViewById(R.id.survey_list_empty);
		// onItemClick indexes into this same list by position, so clicks map to the rows the
		// adapter shows.
		mItems = NewSurveyModel.getInstance().getSurveyList(key);
		mAdapter = new SurveyListAdapter(getActivity(), mItems, type);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
		
		ListView lv = (ListView) v.findViewById(R.id.survey_list);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);

		isVisible = true;
		// Opening the list marks every notification of the "srv" category as read.
		NotificationCore.markAllRead("srv");

		// Public surveys are always fetched fresh
		if (key.equals("public")) {
			executeTask(true);
		} else {
			// Other keys pass false, which leaves the choice between cached and fresh data to
			// SurveyTask.
			executeTask(false);
		}

		
		// The dialog is only configured here and never shown in this class; it is kept in a static
		// field.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read without a null check, so the fragment must be created with the
		// content bundle. Any type other than SURVEY_GENERAL is named as the professor screen.
		// screenName is set before super.onCreate runs.
		Bundle bundle = getArguments();
		HashMap<String, Object> content = (HashMap<String, Object>) bundle.get("com.melralor.udla.content");
		type = (SurveyConstants.TYPE)content.get("type");
		
		if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type))  {
			screenName = SCREEN_NAME_GENERAL;
		} else {
			screenName = SCREEN_NAME_PROFESSOR;
		}
	
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	

	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	 /**
	  * Binds a new SurveyTask to this fragment and the current key and requests
	  * ACTION_GET_SURVEY_LIST from "CovidGetListClientV1".
	  */
	 private void executeTask(boolean force) {
	    	
	    	SurveyTask task = new SurveyTask(getActivity());
	    	task.setForceRefresh(force);
	    	task.setFragment(this);
	    	task.setKey(key);
	    	task.executeTask(Action.ACTION_GET_SURVEY_LIST, "CovidGetListClientV1", createParams());
	    }
	

	/**
	 * For the "public" key, the identity comes from the stored survey_rut and survey_emailId
	 * (default "") and roleId is "public". Otherwise userNC fills both userId and userNC and
	 * profile becomes roleId, with null for missing values. The timezone is the device's default
	 * zone ID, for example "America/Santiago".
	 */
	private HashMap<String, Object> createParams(){
		HashMap<String, Object> param = new HashMap<String, Object>();
		SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		if (key.equals("public")) {

			param.put("userId", sp.getString("survey_rut", ""));
			param.put("userNC", sp.getString("survey_emailId", ""));
			param.put("roleId", key);
		}
		else {
			param.put("userId", sp.getString("userNC", null));
			param.put("userNC", sp.getString("userNC", null));
			param.put("roleId", sp.getString("profile", null));
		}

		param.put("timezone", TimeZone.getDefault().getID());
		
		return param;
	}
	
	
	@Override
	public void onResume() {

		super.onResume();
		// The flag is cleared before the fetch, so one request to force a reload causes exactly
		// one forced task.
		if (forceToRefresh) {
			forceToRefresh = false;
			executeTask(true);
		}
		// These read the model's current list for the key, not mItems, so the empty label follows
		// data loaded since the view was built.
		FragmentMelralor.updateLastUpdate(NewSurveyModel.getInstance().getLastUpdate(key), activity);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, NewSurveyModel.getInstance().getSurveyList(key).size());
		isVisible = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		SurveyVO survey = mItems.get(position);

		// The comparison ignores case, so "Answered" and "ANSWERED" both open the result path.
		if (survey.getUserStatus().equalsIgnoreCase("answered")){

			loadResultScreen(survey);
		}
		else {
			Fragment fragment;

			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putSerializable("survey", survey);
			bundle.putSerializable("type", type);
			bundle.putString("key", key);

			fragment = new SurveyDescriptionFragment();
			fragment.setArguments(bundle);

			ft.replace(R.id.main_container, fragment);
			ft.addToBackStack("SURVEY_DESCRIPTION");
			ft.commit();
			// Runs the replace at once instead of waiting for the next main-loop pass.
			fm.executePendingTransactions();
		}
	}

	/**
	 * For an already answered survey, the request is sent again through ACTION_SEND_SURVEY. The
	 * task keeps the survey and its questions for handling the response.
	 */
	private void loadResultScreen(SurveyVO survey) {

		SurveyTask task = new SurveyTask(getActivity());
		task.setFragment(this);
		task.setKey(key);
		task.setSurveyQuestions(survey.getSurveyQuestion());
		task.setSurvey(survey);
		task.executeTask(Action.ACTION_SEND_SURVEY, "CovidPublishSurveyClientV1", getParameters(survey));
	}

	private HashMap<String, Object> getParameters (SurveyVO sv){
		HashMap<String, Object> param =new HashMap<String, Object>();
		SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// The timestamp is whatever SurveyQuestionModel holds for the current key.
		long timeStamp = SurveyQuestionModel.getInstance().getTimestamp(key);

		if (roleKey.equals("public")) {
			param.put("userId", sp.getString("survey_rut", ""));
			param.put("roleId", "public");
			param.put("username", sp.getString("survey_emailId", ""));
			param.put("name", sp.getString("survey_name", ""));
		}
		else {
			param.put("userId", sp.getString("userNC", null));
			param.put("roleId", sp.getString("profile", null));
			param.put("username", sp.getString("userNC", null));
			param.put("name", sp.getString("name", null));

		}

		param.put("surveyId", sv.getSurveyId());
		param.put("timestamp", timeStamp);
		// Answers are empty and publish is "true", so this call asks for published results rather
		// than submitting answers.
		param.put("answers", "");
		param.put("clientSource", "MOBILE");
		param.put("subjectId", sv.getSubjectId());
		param.put("professorId", sv.getProfessorId());
		param.put("programCode", sv.getProgramCode());
		param.put("timezone", TimeZone.getDefault().getID());
		param.put("publish", "true");

		return param;
	}

	/**
	 * Static so it can be called without a fragment reference. It does nothing until some
	 * onCreateView has stored activity. The "SURVEY_RESULT" tag lets the fragment be found with
	 * findFragmentByTag.
	 */
	public static void navigateToResultFragment(SurveyResultVO srvResult) {

		if (null != activity){

			Fragment frg;

			Bundle bundle = new Bundle();
			bundle.putSerializable("survey_result", srvResult);

			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			frg = new SurveyResultFragment();
			frg.setArguments(bundle);

			ft.replace(R.id.main_container, frg, "SURVEY_RESULT");
			ft.addToBackStack("SURVEY_RESULT");
			ft.commit();
			fm.executePendingTransactions();
		}
	}

	@Override
	public void onPause() {
		
		super.onPause();
		// Reset to true in onResume and onCreateView, so it is true only while a list is between
		// resume and pause.
		isVisible = false;
	}
		
}
